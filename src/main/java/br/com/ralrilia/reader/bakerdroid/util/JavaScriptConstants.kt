package br.com.ralrilia.reader.bakerdroid.util

import org.json.JSONException
import org.json.JSONTokener

// ========================================
// Scripts JavaScript para o Reader
// ========================================

const val SCRIPT_GET_AND_PERSIST_HIGHLIGHTS = "javascript: PersistHTML.persistHTMLHighlights(getHTML(),hasChanges);"
const val SCRIPT_GET_AND_PERSIST_RESPONSES = "javascript: PersistHTML.persistHTMLResponses(getAllResponsesAndAnnotations(), hasChanges);"

/**
 * Scripts simples sem parâmetros
 */

/**
 * Obtém todos os highlights salvos
 */
const val SCRIPT_GET_HIGHLIGHTS = "javascript:readerJS.getHighlights()"

/**
 * Pausa o vídeo atual e extrai as URLs dos sources (SD e mobile)
 */
const val SCRIPT_GET_VIDEO_URLS = "javascript: var v = \$(\".main-video\")[0]; v.pause(); var elems = \$('source'), count = elems.length, src, source_sd, source_mobile;  elems.each(function (i) {     var src = \$(this).attr(\"src\");    switch(i) {         case 0: source_sd = src;         case 1: source_mobile = src;     } });"

/**
 * Verifica se há alterações nos highlights e persiste se necessário
 */
const val SCRIPT_HAS_CHANGES_HIGHLIGHT = "javascript: if (hasChanges) {    PersistHTML.persistHTMLHighlights(getHTML(),hasChanges);}"

/**
 * Obtém a seleção atual do usuário no WebView
 */
const val SCRIPT_SELECTION = "javascript:window.getSelection().toString()"

/**
 * Gera um resumo dos highlights
 */
const val SCRIPT_SUMMARY_HIGHLIGHT = "javascript:readerJS.summaryHighlights()"

/**
 * Remove o destaque/underline do texto selecionado
 */
const val SCRIPT_UNHIGHLIGHT = "readerJS.unHighlightSelection()"

// ========================================
// Templates de scripts (com parâmetros)
// ========================================

private const val SET_FONT_FAMILY_TEMPLATE = "javascript:(function(){var cols = document.getElementsByTagName('*');for(i = 0; i < cols.length; i++) {cols[i].style[\"font-family\"]=\"%s\";}})()"

/**
 * Define a família de fonte para o conteúdo
 * Remove a fonte (volta ao padrão do CSS) se for "Default"
 */
fun getSetFontFamilyScript(font: String): String {
    // Mapping "Default" to an empty value sets font-family to "" on every element. That clears the
    // inline font so the stylesheet font applies again.
    val fontValue = if (font == "Default") "" else font
    return String.format(SET_FONT_FAMILY_TEMPLATE, fontValue)
}

/**
 * Restaura os highlights salvos anteriormente
 * @param highlights - String JSON com os highlights salvos
 */
fun setHighlightsScript(highlights: String): String {
    return "javascript:readerJS.setHighlights('$highlights')"
}

/**
 * Lê os highlights guardados (aspas escapadas, como o script da página os deu) de volta ao texto
 * que readerJS.setHighlights recebe.
 */
fun unescapeStoredHighlights(content: String): String {
    return try {
        // Reads the stored text as the body of a JSON string literal. The appended quote
        // closes it, so escapes such as \" and \n are decoded, e.g. a\"b becomes a"b. Reading
        // stops at the first unescaped quote. A malformed escape throws, and the raw content
        // is returned instead.
        JSONTokener(content + "\"").nextString('"')
    } catch (e: JSONException) {
        content
    }
}

/**
 * Define o tamanho da fonte
 */
const val SET_FONT_SIZE = "setFontSize(\"%s\")"

/**
 * Define o tamanho da fonte (versão para scripts antigos)
 */
const val SET_FONT_SIZE_LEGACY = "javascript:setFontSize(\"%s\")"

/**
 * Aplica destaque de cor no texto selecionado
 * @param color - Cor do destaque
 */
fun setColorTextScript(color: String): String {
    return "javascript:if(typeof readerJS !== \"undefined\") { readerJS.highlightSelection('$color'); }"
}

/**
 * Cola texto copiado no WebView selecionado
 * @param pasteData - Texto a ser colado
 */
fun pasteText(pasteData: String): String {
    // Escaping keeps the pasted text inside the single-quoted JS literal. For example, it's
    // becomes it\'s and a line break becomes \n.
    return "javascript:pasteText('${escapeJsString(pasteData)}')"
}

/**
 * Escapa o texto para uso dentro de uma string JavaScript entre aspas simples
 */
private fun escapeJsString(value: String): String {
    // Backslashes must be doubled first. Doing it later would double the backslashes added by the
    // other replacements.
    return value
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
}

/**
 * Rola a página até a posição vertical indicada
 * @param value - Valor do deslocamento vertical
 */
fun scrollToPage(value: Int): String {
    // The horizontal offset is always 0. For example, a value of 120 yields "scrollTo(0, 120);".
    return "scrollTo(0, $value);"
}

/**
 * Aplica sublinhado tracejado ou outro estilo no texto selecionado
 * @param dashedOrUnder - Estilo a ser aplicado
 */
fun dashedOrUnder(dashedOrUnder: String): String {
    return "javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('$dashedOrUnder');}"
}
