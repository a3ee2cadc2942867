package table

/** How a table cell is drawn: a header cell or a content cell. */
enum class TableCellAppearance { HEADER, CONTENT }
