package com.elrivan.smart.device;

import android.os.Handler;

import cn.codec.hex.util.ByteConverter;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.ErrorMessages;
import com.fncat.xswipe.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Worker thread that reads IC card data from AppConfig.posManage, then fills AppConfig.icData,
 * cardSeqNo and track from the response. Failures are sent to the handler as message 9 carrying
 * ErrorMessages text, which is null for a code with no entry.
 */
public final class IcCardThread extends Thread
{
    private Handler handler;

    public IcCardThread(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        super.run();
        byte[] cardNoBuffer = new byte[8];
        String[] cardNoData = new String[1];
        String[] icCardData = new String[1];
        String[] tempData = new String[3];
        String date = new SimpleDateFormat("yyMMdd").format(new Date());
        String time = new SimpleDateFormat("HHmmss").format(new Date());
        // Dots are removed from AppConfig.amount before it is passed. On success
        // icCardData[0] holds the returned hex string.
        int icCardResult = AppConfig.posManage.getIcCard55Data(AppConfig.amount.replace(".", ""), date, time, (byte)2, icCardData);
        if (icCardResult != 0)
        {
            this.handler.sendMessage(this.handler.obtainMessage(9, ErrorMessages.messages.get(Integer.valueOf(icCardResult))));
            return;
        }
        // The response must contain "5F34". Otherwise lastIndexOf gives -1 and substring(0, -1)
        // throws. icData is everything before the last occurrence.
        int tagIndex = icCardData[0].lastIndexOf("5F34");
        AppConfig.icData = icCardData[0].substring(0, tagIndex);
        System.out.println("getIcCard55Data icCardData***" + AppConfig.icData);
        int cardNoResult = AppConfig.posManage.getBankIcCardNo55Data(cardNoBuffer, cardNoData);
        System.out.println("getBankIcCardNo55Data@@@@@" + cardNoData[0]);
        if (cardNoResult != 0)
        {
            this.handler.sendMessage(this.handler.obtainMessage(9, ErrorMessages.messages.get(Integer.valueOf(cardNoResult))));
            return;
        }
        // Read the length-prefixed fields that follow the "5A" tag
        byte[] rawData = ByteConverter.hexToBytes(cardNoData[0]);
        // Hex string offsets are halved to give byte offsets, and +1 moves past the tag byte to
        // its length byte. Example: "5A" at hex index 6 is byte 3, so the length is read at byte
        // 4.
        int cardNoLengthIndex = 1 + cardNoData[0].indexOf("5A") / 2;
        int cardNoLength = Utils.ByteToInt(rawData[cardNoLengthIndex]);
        byte[] cardNoBytes = new byte[cardNoLength];
        System.arraycopy(rawData, cardNoLengthIndex + 1, cardNoBytes, 0, cardNoLength);
        // Drops a leading lowercase 'f' or a trailing uppercase 'F' from the hex digits.
        tempData[0] = ByteConverter.bytesToHex(cardNoBytes).replaceAll("^f|F$", "");
        System.out.println("tempdata[0]@@@@@" + tempData[0]);
        // Adding 3 to the last card-number byte steps over a two-byte tag to its length byte.
        int secondLengthIndex = 3 + (cardNoLengthIndex + cardNoLength);
        int secondLength = Utils.ByteToInt(rawData[secondLengthIndex]);
        byte[] secondField = new byte[secondLength];
        System.arraycopy(rawData, secondLengthIndex + 1, secondField, 0, secondLength);
        tempData[1] = ByteConverter.bytesToHex(secondField);
        AppConfig.cardSeqNo = tempData[1];
        System.out.println("tempdata[1]@@@@@" + tempData[1]);
        // Adding 2 steps over a one-byte tag to the third field's length byte.
        int thirdLengthIndex = 2 + (secondLengthIndex + secondLength);
        int thirdLength = Utils.ByteToInt(rawData[thirdLengthIndex]);
        byte[] thirdField = new byte[thirdLength];
        System.arraycopy(rawData, thirdLengthIndex + 1, thirdField, 0, thirdLength);
        tempData[2] = ByteConverter.bytesToHex(thirdField);
        AppConfig.track = tempData[2];
    }
}
