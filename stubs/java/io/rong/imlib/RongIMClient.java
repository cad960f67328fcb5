// Stands in for RongCloud's RongIMClient: the types of the IM's conversations, users and
// messages that the app's listeners receive.
package io.rong.imlib;

import android.os.Parcelable;

public class RongIMClient {

    public enum ConversationType {
        PRIVATE
    }

    public static class UserInfo {

        private final String userId;

        public UserInfo(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /** What a message says; it travels in intents. */
    public abstract static class MessageContent implements Parcelable {

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class Message {

        private final MessageContent content;

        public Message(MessageContent content) {
            this.content = content;
        }

        public MessageContent getContent() {
            return content;
        }
    }
}
