/*
 * Turns Markdown text into an HTML string with CommonMark by parsing it to a node tree and then
 * rendering that tree, with table and autolink support in both steps.
 */
package com.brarorex.barista.domain.product.importer

import org.commonmark.Extension
import org.commonmark.ext.autolink.AutolinkExtension
import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.node.Node
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class MarkdownConverter {

    private val markdownParser = Parser.builder()
            .extensions(commonmarkExtensions)
            .build()

    private val htmlRenderer = HtmlRenderer.builder()
            .extensions(commonmarkExtensions)
            .build()

    fun toHtml(markdown: String): String {
        val document: Node = markdownParser.parse(markdown)
        return htmlRenderer.render(document)
    }

}

/**
 * The parser and the renderer both take this list, so table nodes produced by parsing can also be
 * rendered.
 */
private val commonmarkExtensions: List<Extension> = listOf(TablesExtension.create(), AutolinkExtension.create())
