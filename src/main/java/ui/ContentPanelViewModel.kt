package ui

/** What a content panel shows: its title and description (the chat's goal row leaves both empty). */
interface ContentPanelViewModel {
    val title: String?
    val description: String?
}
