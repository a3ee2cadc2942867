package app.specialcharacters

/** The letters of a course language that keyboards often lack, offered above the keyboard. */
class SpecialCharactersProvider {
    fun getSpecialCharacters(languageCode: String): List<Char> =
        when (languageCode.substringBefore('-').lowercase()) {
            "de" -> listOf('ä', 'ö', 'ü', 'ß')
            "fr" -> listOf('à', 'â', 'ç', 'é', 'è', 'ê', 'ë', 'î', 'ï', 'ô', 'ù', 'û')
            "es" -> listOf('á', 'é', 'í', 'ñ', 'ó', 'ú', 'ü', '¿', '¡')
            "it" -> listOf('à', 'è', 'é', 'ì', 'ò', 'ù')
            "hu" -> listOf('á', 'é', 'í', 'ó', 'ö', 'ő', 'ú', 'ü', 'ű')
            else -> emptyList()
        }
}
