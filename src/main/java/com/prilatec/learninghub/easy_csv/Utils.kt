package com.prilatec.learninghub.easy_csv

/**
 * CSV helpers for EasyCsv.
 */
object Utils {

    /**
     * Each string carries its own markers: separatorColumn ends a cell and separatorLine ends a
     * row. They become "," and "\r\n"; a cell that itself holds a comma, quote or line break is
     * quoted, with inner quotes doubled. For example, with ">" and "^", "Smith, J>" becomes
     * "\"Smith, J\"," and "^" becomes "\r\n". A null list gives an empty one.
     */
    fun separatorReplace(separatorColumn: String, separatorLine: String, list: List<String>?): List<String> =
        list.orEmpty().map { row ->
            row.split(separatorLine).joinToString("\r\n") { line ->
                line.split(separatorColumn).joinToString(",") { quote(it) }
            }
        }

    private fun quote(cell: String): String =
        if (cell.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
            "\"" + cell.replace("\"", "\"\"") + "\""
        } else {
            cell
        }
}
