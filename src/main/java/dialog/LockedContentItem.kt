package dialog

/** An evaluated item of locked content: the footer says to finish the previous lessons while it is not successful. */
interface LockedContentItem : AudioInfo
