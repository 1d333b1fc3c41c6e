/*
 * Reads assets/common_data.xml anew on every call and returns the trimmed text of the first
 * element with the given tag.
 */
package com.game.tools;

import com.game.main.LogUtlis;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class PlatformTool {
    // assets 中平台配置里该标签的文本, 没有则为 ""
    public static String GetCommonDataByTagName(String tagName) {
        try (InputStream in = ActivityTool.getContext().getAssets().open("common_data.xml")) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName(tagName);
            return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
        } catch (Exception e) {
            LogUtlis.log("GetCommonDataByTagName " + tagName + " failed: " + e);
            return "";
        }
    }
}
