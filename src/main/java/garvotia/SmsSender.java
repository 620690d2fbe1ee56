/*
 * Sends a purchase text message on its own thread, which the constructor starts, and reports
 * success or failure to the board through showPurchaseResult.
 */
package garvotia;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 发送短信线程类
 */
public class SmsSender extends Thread {

    GameCanvas board;
    MessageConnection connection;

    public SmsSender(GameCanvas board) {
        this.board = board;
        this.start();
    }

    /**
     * Returns true only if the connection opened, every send succeeded and close succeeded; a
     * failed open leaves connection null and returns false.
     */
    public boolean send() {
        boolean result = true;
        try { // 发送短信
            connection = (MessageConnection) Connector.open("sms://+" + board.serviceCode);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setAddress("sms://" + board.serviceCode);
            message.setPayloadText(board.productCode);
            // The same message is sent priceYuan times; zero or less sends nothing.
            for (int i = 0; i < board.priceYuan; i++) { // 分几条发
                connection.send(message);
            }
        } catch (Exception e) {
            result = false; // 发送失败
        }
        if (connection != null) { // 确保关闭连接
            try {
                connection.close();
                return result;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public void run() {
        board.showPurchaseResult(send());
    }
}
