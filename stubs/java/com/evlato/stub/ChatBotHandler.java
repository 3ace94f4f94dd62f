// Stand-in for the chat bot service behind https://nlp.xiaoi.com/ask (answers in its XML).
package com.evlato.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatBotHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String question = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("question=")) {
                    question = URLDecoder.decode(pair.substring("question=".length()), "UTF-8");
                }
            }
        }
        String xml = "<Response><Type>1</Type><Content>" + escape(answer(question)) + "</Content></Response>";
        byte[] body = xml.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // The reply is made from the question alone: weather for the named city, the clock, or an echo.
    static String answer(String question) {
        if (question.endsWith("天气预报") && question.length() > 4) {
            return question.substring(0, question.length() - 4) + "今天晴，适合出门";
        }
        if (question.contains("时刻") || question.contains("几点")) {
            return "现在是" + new SimpleDateFormat("HH:mm").format(new Date());
        }
        return "你说的是“" + question + "”，一共" + question.length() + "个字";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
