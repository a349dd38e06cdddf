/*
 * Groups the app's fixed strings and numbers in nested classes, so call sites read as paths such
 * as Constant.Api.LOGIN. Most are wire values shared with the server, the chat socket or stored
 * preferences, so changing one changes what is sent or looked up. The only logic is
 * Event.Type.getType, which turns a stored event type into a display label.
 */
package com.brirotra.connect.app.common

class Constant {
    class Post{
        class Type{
            companion object {
                val EVENT = "event"
                val SIMPLE = "simple"
            }
        }
        class Media{
            companion object {
                val IMAGE = "image"
                val VIDEO = "video"

            }
        }
    }
    class Media {

        class Category {
            companion object {
                const val MEDIA_CATEGORY = "media_category"
                const val AUDIO = "Audio";
                const val PHOTO_GALLERY = "Photo Gallery";
                const val VIDEO_GALLERY = "Video Gallery";
                const val PRESS_COVERAGE = "Press Coverage";
            }
        }


        /**
         * MEDIA_TYPE is a key name and the next three are values stored under it. The STATUS_
         * numbers track playback from 1 (loading) to 4 (completed).
         */
        class Type {
            companion object {
                const val MEDIA_TYPE = "media_type"
                const val IMAGE = "image";
                const val VIDEO = "video";
                const val AUDIO = "audio";
                const val STATUS_LOADING = 1
                const val STATUS_PLAYING = 2
                const val STATUS_PAUSE = 3
                const val STATUS_COMPLETED = 4

            }
        }

    }

    /**
     * Broadcast action strings; the sender and the receiver must use the same constant for a
     * broadcast to match.
     */
    class Broadcast{
        companion object {
            const val PROFILE_REFRESH_IMAGE = "profile_refresh_image";
            const val PROFILE_REFRESH_TEXT = "profile_refresh_text";

        }
    }
    class Permission{
        companion object {
            const val PERMISSION_GRANT = "permission_grant"
            const val READ_CONTACT = 101
        }
    }
    class Notification{
        class Type{
            companion object {
                const val LIKE = "Like"
                const val COMMENT = "Comment"
                const val FOLLOW = "Follow"
                const val SHARE = "Share"
                const val REQUESTED = "Requested"
                const val ACCEPTED = "accepted"
                const val MSG = "msg"
                const val INVITE = "invite"
            }
        }
    }
    /**
     * Event names emitted and listened for on the chat socket. Each must match the other side
     * letter for letter, including the mixed casing, such as uploadeddata beside sendFile.
     */
    class Socket{
        companion object {
           const val AUTH_CONNECTION = "authConnection"
            const val START_CHAT = "startChat"
            const val SEND_FILE = "sendFile"
            const val RECEIVE_FILE = "receiveFile"
            const val PREVIOUS_MESSAGE = "previousMessages"
            const val LOGIN = "login"
            const val LEAVE = "leave"
            const val RECEIVE = "receive"
            const val LOAD = "load"
            const val MSG = "msg"
            const val UPLOAD_DATA = "uploadeddata"
            const val DELETE_MSG = "deletemsg"
            const val LOAD_RECEIVER = "loadreceiver"
            const val LOAD_CHAT_MESSAGES = "loadChatMessages"
            const val PEOPLE_IN_CHAT = "peopleinchat"
            const val BLOCK_STATUS = "blockStatus"
            const val PING_STATUS = "pingStatus"
            const val SHOW_RECEIVER_DATA = "showreceiverdata"
            const val LOAD_OLD_MESSAGES = "loadoldmsg"
            const val ADD_USER_BLOCK = "addUserToBlock"
            const val ADD_USERTO_PING = "addUserToPing"
            const val REMOVE_USER_BLOCK = "removechat"
        }

    }
    class Chat{
        companion object {
            /**
             * The chat socket endpoint runs on its own port, separate from the REST base address
             * in Api.
             */
            const val CHAT_SERVER_URL = "https://app.example:8080/"
        }

    }
    class Urls{
        class Image{
            companion object {
                 /**
                  * Both prefixes end in a slash, so appending a file name directly gives a full
                  * image address.
                  */
                 const val PROFILE = "https://app.example/demo/chatapp/media/user/"
                const val CHAT = "https://app.example/demo/chatapp/chat-server/public/img/chats/"
            }
        }
        class Social{
            companion object {
            }
        }

    }
    class Api{
        companion object {
            const val LOGIN = "?mode=login"
            const val SIGN_UP = "?mode=signup"
            const val CHANGE_PASSWORD = "?mode=change_password"
            const val COUNTRY_LIST = "?mode=country_list"
            const val EDIT_PROFILE = "?mode=edit_profile"
            const val USER_CONTACT_LIST = "?mode=user_contact_list"
            const val NOTIFICATION_SETTING = "?mode=notification_setting"
            const val EDIT_PROFILE_PIC = "?mode=edit_profile_pic"


        }
    }

    class Pref{
        class User {
            class Social{
                companion object {
                    val FACEBOOK = "facebook"
                    val GOOGLE = "google"
                    val GOOGLE_KEY = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"
                }
            }
            class Account{
                companion object {
                    const val  ACTIVE=1
                    const val INACTIVE = 0
                    const val DELETE = 2
                }
            }
            class Privacy{
                companion object {
                    const val PRIVATE = "private"
                    const val PUBLIC = "public"

                }
                }
            /**
             * Keys are built from the nested class's simple name, "User", so ID is "User_id" and
             * COUNTRY_NAME is "User_country_name". Renaming the class would change every key and
             * leave values saved under the old keys unread.
             */
            companion object {
                val ID = User::class.java.simpleName+"_id"
                val NAME = User::class.java.simpleName+"_name"
                val MOBILE = User::class.java.simpleName+"_mobile"
                val PROFILE_PIC = User::class.java.simpleName+"_profile_pic"
                val DATE_OF_BIRTH = User::class.java.simpleName+"_date_of_birth"
                val COUNTRY = User::class.java.simpleName+"_country"
                val NOTIFICATION = User::class.java.simpleName+"_notification"
                val ABOUT = User::class.java.simpleName+"_about"
                val COUNTRY_NAME = User::class.java.simpleName+"_country_name"

            }

        }
        class Location {
            companion object {
                /**
                 * Same scheme with the class name Location, giving "Location_latitude" and
                 * "Location_longitude".
                 */
                val LATITUDE = Location::class.java.simpleName + "_latitude"
                val LONGITUDE = Location::class.java.simpleName + "_longitude"

            }

        }
    }
    class Event {
        class Type {
            companion object {
                const val DAILY = "daily"
                const val MONTHLY = "monthly"
                const val ONCE_OFF = "once"

                /**
                 * Matches by case-insensitive prefix in the order once, monthly, daily. "ONCE" and
                 * "once_off" both give "Once Off", and "Monthly-2" gives "Monthly". Null or
                 * anything else, such as "weekly", gives an empty string.
                 */
                fun getType(type: String?): String {
                    var typeString: String = ""

                    type?.let {
                        if (it.startsWith("once", ignoreCase = true)) {
                            typeString = "Once Off"
                        } else if (it.startsWith("monthly", ignoreCase = true)) {
                            typeString = "Monthly"
                        } else if (it.startsWith("daily", ignoreCase = true)) {
                            typeString = "Daily"
                        }
                    }

                    return typeString
                }

            }
        }


    }
}
