package ru.draretec.seacard

/** Barcode formats by the names that ZXing and the stored entries use. */
enum class CodeFormat {
    CODE_128, EAN_13, EAN_8;

    companion object {
        /** The format a stored type names; "barcode", a missing or an unknown type read as CODE_128. */
        fun of(type: String?): CodeFormat = values().find { it.name == type } ?: CODE_128
    }
}

data class CardCode(val value: String, val format: CodeFormat)

/**
 * One stored card. [entry] is the raw "card_list" string it was read from,
 * `name|code|type|timestamp|widgetIndex|color[|legacy]` (older entries stop after 2, 3 or 5 fields).
 */
data class Card(
    val id: Int,
    val name: String,
    val code: CardCode,
    val color: Int = -1,
    val timestamp: Long = 0L,
    val entry: String = ""
) {
    /** The type field as stored; CardDetailActivity matches entries by it. */
    val type: String get() = entry.split("|").getOrNull(2) ?: "barcode"

    companion object {
        /** Reads an entry; one without a code gives null. */
        fun parse(id: Int, entry: String): Card? {
            val parts = entry.split("|")
            // An entry with no "|", including an empty one, splits into a single part and is
            // dropped here.
            if (parts.size < 2) return null
            // Field 5 is the colour and field 3 the timestamp. An entry that stops early, or holds
            // non-numbers there, gets -1 and 0.
            return Card(
                id, parts[0], CardCode(parts[1], CodeFormat.of(parts.getOrNull(2))),
                parts.getOrNull(5)?.toIntOrNull() ?: -1,
                parts.getOrNull(3)?.toLongOrNull() ?: 0L,
                entry
            )
        }

        /** The format for a new code: 13 or 8 digits read as EAN, anything else as CODE_128. */
        fun formatFor(code: String): CodeFormat = when {
            // An empty code passes this check, since all is true on nothing, and ends as CODE_128.
            // isDigit also accepts non-ASCII digits.
            !code.all(Char::isDigit) -> CodeFormat.CODE_128
            code.length == 13 -> CodeFormat.EAN_13
            code.length == 8 -> CodeFormat.EAN_8
            else -> CodeFormat.CODE_128
        }
    }
}

enum class SortType(val label: String) {
    NAME("По имени"),
    DATE("По дате");

    /** NAME: alphabetical, ignoring case; DATE: the newest stored timestamp first. */
    fun sort(cards: List<Card>): List<Card> = when (this) {
        NAME -> cards.sortedBy { it.name.lowercase() }
        // sortedByDescending is stable, so equal timestamps keep list order. Entries without a
        // timestamp (0) come last.
        DATE -> cards.sortedByDescending { it.timestamp }
    }
}
