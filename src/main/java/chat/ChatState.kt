package chat

/**
 * The state of the chat that a tag-cloud exercise screen shows (TagCloudBinding's state variable). The
 * binding only holds it: no expression of its layout reads a member.
 */
class ChatState
