/*
 * Carries one chat message record as Java-serializable mutable state, mixing public @JvmField
 * fields, plain Kotlin properties and private fields reached only through hand-written get and set
 * pairs. Each setter stores its argument in the matching field and each getter returns that field
 * unchanged, so values stay null, or 0 for the non-null Int properties, until a caller sets them.
 * Setters take only non-null arguments, so a field reached through them cannot be put back to null
 * that way. The public @JvmField fields, by contrast, can be assigned null directly.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ChatModel : Serializable {

    /**
     * Fields that callers read and write as properties are @JvmField, so Kotlin generates no
     * accessors for them that would clash on the JVM with a hand-written getter or setter of the
     * same name, such as getMsg. The others stay private.
     */
    private var block_user: Int? = null

    @JvmField var created_at: String? = null

    private var delete_user_id: Int? = null

    private var last_deleted_id: Int? = null

    @JvmField var file_type: String? = null

    /**
     * Plain property, so Kotlin generates getId and setId for it; as a non-null Int it starts at
     * 0.
     */
    var id: Int = 0

    @JvmField var msg_type: String? = null

    private var ping_user: Int? = null

    @JvmField var profile_pic: String? = null

    @JvmField var msg: String? = null

    @JvmField var chat_id: String? = null

    /**
     * receiver_id, sender_id and second_user_id start at 0, so a stored 0 cannot be told apart
     * from a value never set.
     */
    var receiver_id: Int = 0

    var sender_id: Int = 0

    var second_user_id: Int = 0

    @JvmField var second_user_name: String? = null

    @JvmField var msg_is: String? = null

    /**
     * unread starts at 0 and is reached through its generated getUnread and setUnread.
     */
    var unread: Int = 0

    @JvmField var updated_at: String? = null

    private var view_status: String? = null

    /**
     * Ping User Id.
     */
    fun getping_userid(): Int? {
        return ping_user
    }

    /**
     * Takes a non-null Int, so this setter can never clear ping_user back to null.
     */
    fun setping_userid(ping_user: Int) {
        this.ping_user = ping_user
    }

    /**
     * Block User Id.
     */
    fun getblock_userid(): Int? {
        return block_user
    }

    /**
     * Like the other setters here, this only overwrites block_user; the getter returns null until
     * it has been called once.
     */
    fun setblock_userid(block_user: Int) {
        this.block_user = block_user
    }

    /**
     * Last Deleted Id.
     */
    fun getlastdeletedid(): Int? {
        return last_deleted_id
    }

    fun setlastdeletedid(last_deleted_id: Int) {
        this.last_deleted_id = last_deleted_id
    }

    /**
     * Deleted By.
     */
    fun getdeletuser(): Int? {
        return delete_user_id
    }

    /**
     * The getter is named getdeletuser and this setter setdeleteuser; both read or write
     * delete_user_id.
     */
    fun setdeleteuser(delete_user_id: Int) {
        this.delete_user_id = delete_user_id
    }

    /**
     * Local.
     */
    private var isLocal: String? = null

    fun getisLocal(): String? {
        return isLocal
    }

    fun setisLocal(islocal: String) {
        this.isLocal = islocal
    }

    /**
     * Reads the same field that Kotlin callers reach as the public msg, so both paths always see
     * the same value.
     */
    fun getMsg(): String? {
        return msg
    }

    fun setMsg(msg: String) {
        this.msg = msg
    }

    fun getMsg_is(): String? {
        return msg_is
    }

    fun setMsg_is(msg_is: String) {
        this.msg_is = msg_is
    }

    fun getChat_id(): String? {
        return chat_id
    }

    fun setChat_id(chat_id: String) {
        this.chat_id = chat_id
    }

    fun getCreated_at(): String? {
        return created_at
    }

    fun setCreated_at(created_at: String) {
        this.created_at = created_at
    }

    fun getUpdated_at(): String? {
        return updated_at
    }

    fun setUpdated_at(updated_at: String) {
        this.updated_at = updated_at
    }

    fun getMsg_type(): String? {
        return msg_type
    }

    fun setMsg_type(msg_type: String) {
        this.msg_type = msg_type
    }

    fun getFile_type(): String? {
        return file_type
    }

    fun setFile_type(file_type: String) {
        this.file_type = file_type
    }

    /**
     * view_status is private, so these two methods are its only accessors.
     */
    fun getView_status(): String? {
        return view_status
    }

    fun setView_status(view_status: String) {
        this.view_status = view_status
    }

    fun getSecond_user_name(): String? {
        return second_user_name
    }

    fun setSecond_user_name(second_user_name: String) {
        this.second_user_name = second_user_name
    }

    fun getProfile_pic(): String? {
        return profile_pic
    }

    fun setProfile_pic(profile_pic: String) {
        this.profile_pic = profile_pic
    }
}
