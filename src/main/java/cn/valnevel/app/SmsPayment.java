/*
 * Sends a billing text message through the wireless messaging API and reads a stored pay record.
 * The constructor reads numbers from the bundled /w.w file and sets resourceId to NOFILE when that
 * yields no text. checkStatus sends one message and, after a success, may send a second depending
 * on the pay record kept in the payRecode store. reasons and payNotice hold user-facing text about
 * failures and permission settings.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

//短信支付类
public final class SmsPayment {

    private String resourceId;//资源号
    /**
     * Default destination passed to sendSms along with MM_DEFAULT_CHARGENUM as payload.
     */
    private static final String appKey = String.valueOf(1066000000);//运营商号MM
    private static final String MM_DEFAULT_CHARGENUM = "CHARGE_CODE";//移动扣费密码
    static final String[] reasons = {"原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "信号不足", "其它"};
    private static String gameTitle = "开心MM连连看";
    static final String payNotice = new StringBuffer().append("如果按支付后,直接转到用户取消页面,请按下面步骤设置:^"
            + "完全退出游戏,然后游戏->").append(gameTitle).append("->右软键更多->权限->信息功能->选择'每次询问',")
            .append("再重新打开'").append(gameTitle).append("'就可以付费,并进行游戏.^"
            + "本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650").toString();

    /**
     * The text from loadConfig is only checked for null: it is null when /w.w is absent or holds
     * fewer than three ints.
     */
    public SmsPayment() {
        String s;
        if ((s = loadConfig()) == null) {
            resourceId = "NOFILE";
            return;
        }
    }

    /**
     * Reads three big-endian ints from /w.w; the first becomes resourceId and all three are
     * joined, e.g. 7, 3 and 1 give "G7W3PS1".
     */
    private String loadConfig() {
        String s = null;
        InputStream inputstream = getClass().getResourceAsStream("/w.w");
        DataInputStream datainputstream = new DataInputStream(inputstream);
        if (inputstream != null) {
            try {
                resourceId = String.valueOf(datainputstream.readInt());
                s = new StringBuffer().append("G").append(resourceId).append("W").append(datainputstream.readInt()).append("PS").append(datainputstream.readInt()).toString();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            } finally {
                try {
                    datainputstream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * The type argument is not used; each call sends exactly one message.
     */
    public final byte fetchStatus(byte type) {
        return sendSms(appKey, MM_DEFAULT_CHARGENUM);
    }

    /**
     * Returns the first nonzero send code; 0 means every message sent here went out.
     */
    public final byte checkStatus(byte type) {
        byte status;
        if ((status = fetchStatus((byte) 14)) != 0) {
            return status;
        }
        // send once more unless the stored pay record is 101 or 102
        if (status == 0 && readPayRecord() != 101 && readPayRecord() != 102) {
            status = fetchStatus((byte) 14);
        }
        if (status != 0) {
            return status;
        }
        // status is always 0 here; the record read at this point does not affect the result.
        if (status == 0) {
            readPayRecord();
        }
        return 0;
    }

    /**
     * Returns 0 once the message is sent, 1 on SecurityException, 2 on IOException and -1 on any
     * other exception.
     */
    private byte sendSms(String s, String s1) {
        byte result = 2;
        MessageConnection messageconnection = null;
        InputStream inputstream = getClass().getResourceAsStream("/u.u");
        DataInputStream datainputstream = new DataInputStream(inputstream);
        // Only after the first int of /u.u is read are the destination and payload replaced by
        // fixed strings, whatever was passed in; without the file the game canvas is shown and the
        // arguments are used.
        if (inputstream != null) {
            try {
                datainputstream.readInt();
                s1 = "PAYLOAD_CODE";
                s = "1066000000";
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            } finally {
                try {
                    datainputstream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        } else {
            GameMIDlet.showGameCanvas();
        }
        try {
            String s2 = new StringBuffer().append("sms://").append(s).toString();
            messageconnection = (MessageConnection) Connector.open(s2);
            TextMessage textmessage = (TextMessage) messageconnection.newMessage("text");
            textmessage.setAddress(s2);
            textmessage.setPayloadText(s1);
            messageconnection.send(textmessage);
            result = 0;
        } catch (SecurityException securityexception) {
            result = 1;
            System.out.println("SEND_USERCANCLE");
        } catch (IOException ioexception) {
            System.out.println("SEND_FAIL");
        } catch (Exception exception) {
            System.out.println("SEND_NOREC");
            result = -1;
        } finally {
            try {
                if (messageconnection != null) {
                    messageconnection.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the first int of record 1 in the payRecode store, creating the store if absent;
     * gives -1 when the store is empty or reading fails.
     */
    private static int readPayRecord() {
        int i = -1;
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore("payRecode", true);
            if (recordstore.getNumRecords() > 0) {
                byte record[] = recordstore.getRecord(1);
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                i = datainputstream.readInt();
                datainputstream.close();
                bytearrayinputstream.close();
            }
            if (recordstore != null) {
                recordstore.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException recordstorenotopenexception) {
            recordstorenotopenexception.printStackTrace();
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return i;
    }
}
