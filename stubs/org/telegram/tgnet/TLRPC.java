// Stand-in for the host messenger app: the messenger's data and request types, as plain data classes.
package org.telegram.tgnet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TLRPC {

    public static class TL_error extends TLObject {
        public int code;
        public String text;

        public TL_error(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    public static class FileLocation extends TLObject {
    }

    public static class UserProfilePhoto extends TLObject {
        public FileLocation photo_small;
        public FileLocation photo_big;
    }

    public static class TL_userProfilePhotoEmpty extends UserProfilePhoto {
    }

    public static class User extends TLObject {
        static final int constructor = 0x55534552;
        public int id;
        public long access_hash;
        public boolean bot;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
        public UserProfilePhoto photo;
        public TLObject status;

        /**
         * Only the single constructor value that serialize writes is accepted, and the result is
         * always a TL_user, where the real method picks among many user constructors.
         */
        public static User TLdeserialize(SerializedData data, int constructor, boolean exception) {
            if (constructor != User.constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in User", constructor));
                }
                return null;
            }
            try {
                User user = new TL_user();
                // Reads the fields back in the order serialize writes them, ending with phone;
                // photo and status are not stored, so they come back null.
                user.id = data.readInt32(exception);
                user.access_hash = data.readInt64();
                user.bot = data.readBool();
                user.first_name = data.readString();
                user.last_name = data.readString();
                user.username = data.readString();
                user.phone = data.readString();
                return user;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /** The bytes TLdeserialize reads back: constructor, then the fields. */
        public byte[] serialize() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(constructor);
                out.writeInt(id);
                out.writeLong(access_hash);
                out.writeBoolean(bot);
                // Each string is a presence flag followed by writeUTF, so a null survives the
                // round trip. Text over 65535 encoded bytes makes writeUTF fail, which surfaces
                // here as a RuntimeException.
                for (String s : new String[]{first_name, last_name, username, phone}) {
                    out.writeBoolean(s != null);
                    if (s != null) {
                        out.writeUTF(s);
                    }
                }
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class TL_user extends User {
    }

    public static class TL_userForeign_old2 extends User {
    }

    public static class InputUser extends TLObject {
        public int user_id;
        public long access_hash;
    }

    public static class TL_botInfo extends TLObject {
        public int user_id;
    }

    public static class TL_userFull extends TLObject {
        public User user;
        public TL_botInfo bot_info;
    }

    public static class TL_contact extends TLObject {
        public int user_id;
    }

    public static class Chat extends TLObject {
        public int id;
        public String title;
        public String username;
        public boolean creator;
        public boolean left;
    }

    public static class TL_channel extends Chat {
    }

    public static class ChatParticipant extends TLObject {
        public int user_id;
    }

    public static class ChatParticipants extends TLObject {
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
    }

    public static class ChatFull extends TLObject {
        public int id;
        public ChatParticipants participants = new ChatParticipants();
    }

    public static class EncryptedChat extends TLObject {
        public int user_id;
    }

    public static class Dialog extends TLObject {
        public long id;
        public int last_message_date;
        public int unread_count;
    }

    public static class Peer extends TLObject {
        public int user_id;
        public int chat_id;
    }

    public static class Document extends TLObject {
        public long id;
    }

    public static class MessageMedia extends TLObject {
        public Document document;
    }

    public static class TL_messageMediaEmpty extends MessageMedia {
    }

    public static class MessageEntity extends TLObject {
        public int offset;
    }

    public static class Message extends TLObject {
        public int id;
        public int from_id;
        public Peer to_id = new Peer();
        public int date;
        public String message;
        public MessageMedia media = new TL_messageMediaEmpty();
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public boolean unread = true;
    }

    public static class TL_authorization extends TLObject {
        public int flags;
        public String app_name;
    }

    public static class InputStickerSet extends TLObject {
        public long id;
        public long access_hash;
        public String short_name;
    }

    public static class TL_inputStickerSetShortName extends InputStickerSet {
    }

    public static class TL_inputStickerSetID extends InputStickerSet {
    }

    public static class StickerSet extends TLObject {
        public long id;
        public long access_hash;
        public String title;
        public String short_name;
        public boolean official;
    }

    public static class TL_messages_stickerSet extends TLObject {
        public StickerSet set;
        public ArrayList<Document> documents = new ArrayList<>();
    }

    public static class TL_contacts_search extends TLObject {
        public String q;
        public int limit;
    }

    public static class TL_contacts_found extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class TL_account_updateUsername extends TLObject {
        public String username;
    }

    public static class TL_account_updateProfile extends TLObject {
        public String first_name;
        public String last_name;
    }

    public static class TL_users_getFullUser extends TLObject {
        public InputUser id;
    }

    public static class TL_messages_getStickerSet extends TLObject {
        public InputStickerSet stickerset;
    }

    public static class TL_messages_installStickerSet extends TLObject {
        public InputStickerSet stickerset;
    }

    public static class TL_messages_uninstallStickerSet extends TLObject {
        public InputStickerSet stickerset;
    }
}
