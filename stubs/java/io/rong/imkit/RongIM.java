// Stands in for RongCloud's RongIM (the IM kit). RongCloud's IM service is not reachable here:
// the kit starts, registers message types, keeps the app's conversation and receive listeners
// and the token it connects with, has no conversations (nothing unread, nothing received), and
// opening a chat or the conversation list shows nothing.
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
        return 0;
    }

    public void startConversationList(Context context) {
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
    }
}
