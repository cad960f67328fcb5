// Stands in for RongCloud's RongIM (the IM kit). RongCloud's IM service is not reachable here:
// the kit starts, registers message types, keeps the app's conversation and receive listeners
// and the token it connects with, and opening a chat or the conversation list shows nothing but
// is noted. Nothing arrives by itself.
// Test hook: a test has a message arrive with receive(message): it counts as unread (until a chat
// or the conversation list is opened) and reaches the app's receive listener. A tap on a message
// of the open chat is tapMessage(context, message), handed to the conversation behaviour listener.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class RongIM {

    public interface ConversationBehaviorListener {
        boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType,
                RongIMClient.UserInfo user);

        boolean onClickMessage(Context context, RongIMClient.Message message);
    }

    /** Hears of each message received; left is how many more are on their way. */
    public interface OnReceiveMessageListener {
        void onReceived(RongIMClient.Message message, int left);
    }

    private static RongIM instance;
    private static OnReceiveMessageListener receiveListener;
    private static String token;

    private final List<Class<? extends RongIMClient.MessageContent>> messageTypes =
            new ArrayList<Class<? extends RongIMClient.MessageContent>>();
    private ConversationBehaviorListener behaviorListener;

    public static synchronized void init(Context context) {
        instance = new RongIM();
    }

    public static synchronized RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    public static void registerMessageType(Class<? extends RongIMClient.MessageContent> type)
            throws AnnotationNotFoundException {
        if (type == null) {
            throw new AnnotationNotFoundException("no message type");
        }
        getInstance().messageTypes.add(type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** Signs in to the IM with the user's IM token. */
    public static void connect(String imToken) {
        token = imToken;
    }

    public void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public int getTotalUnreadCount() {
        return unread;
    }

    public void startConversationList(Context context) {
        conversationListShown = true;
        unread = 0;
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        openChat = new String[] {targetUserId, title};
        unread = 0;
    }

    private int unread;
    private boolean conversationListShown;
    private String[] openChat;

    /** Test hook: a message arrives. */
    public void receive(RongIMClient.Message message) {
        unread++;
        if (receiveListener != null) {
            receiveListener.onReceived(message, 0);
        }
    }

    /** Test hook: the user taps a message of the open chat; true when the app handled it. */
    public boolean tapMessage(Context context, RongIMClient.Message message) {
        return behaviorListener != null && behaviorListener.onClickMessage(context, message);
    }

    /** Test hook: the user id and title of the chat last opened, or null. */
    public String[] openChat() {
        return openChat;
    }

    /** Test hook: whether the conversation list was opened. */
    public boolean conversationListShown() {
        return conversationListShown;
    }
}
