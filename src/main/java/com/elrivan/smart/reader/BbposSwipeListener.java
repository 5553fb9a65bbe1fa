/*
 * Relays events from the BBPOS swiper controller to a Handler as messages whose obj is a status or
 * error text, grouped by the what code. A completed decode copies the encrypted track data and the
 * card number into AppConfig's static fields, then reports success only when both are non-empty.
 * Decode errors stop the controller held in AppConfig.cswiperController, except for a plain swipe
 * failure. Numeric errors are turned into text before they are sent. The KSN the device reports is
 * stored uppercased in AppConfig.ksn.
 */
package com.elrivan.smart.reader;

import android.os.Handler;

import com.bbpos.cswiper.CSwiperController;
import com.elrivan.smart.config.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class BbposSwipeListener implements CSwiperController.CSwiperStateChangedListener {
	private Handler handler;
	public BbposSwipeListener(Handler handler){
		this.handler=handler;
	}

	@Override
	public void onWaitingForDevice() {
		
 	}

	@Override
	public void onDevicePlugged() {
		handler.sendMessage(handler.obtainMessage(1, "OnDevicePlug"));
	}

	@Override
	public void onDeviceUnplugged() {
		handler.sendMessage(handler.obtainMessage(1, "OnDeviceUnPresent"));
	}

	@Override
	public void onWaitingForCardSwipe() {
		handler.sendMessage(handler.obtainMessage(5, "OnWaitingOper"));
	}

	@Override
	public void onCardSwipeDetected() {
		
	}

	@Override
	public void onDecodeCompleted(HashMap decodeData) {

		AppConfig.track = "";
		AppConfig.cardNo = "";
		// Copying into a TreeMap sorts the keys, so encTrack2 is read before encTrack3 and the
		// track becomes the track 2 ciphertext followed by track 3. Keys other than the three
		// below are ignored.
		for(Map.Entry<String, String> item: new TreeMap<String, String>(decodeData).entrySet())
		{
			if(item.getKey().equalsIgnoreCase("encTrack2"))//获得二磁道密文数据
			{
				AppConfig.track = item.getValue();
			}
			else if(item.getKey().equalsIgnoreCase("encTrack3"))//获得三磁道密文数据
			{
				AppConfig.track = AppConfig.track+item.getValue();
			}
			else if(item.getKey().equalsIgnoreCase("pan"))//获得卡号明文
			{
				AppConfig.cardNo = item.getValue();
			}
		}
		// Success needs both static fields non-empty; each decode starts them empty, so only this
		// decode's values satisfy the check.
		if(!AppConfig.track.equals("")&&!AppConfig.cardNo.equals(""))
			
			handler.sendMessage(handler.obtainMessage(101,"Bswipecard"));
			else
				handler.sendMessage(handler.obtainMessage(9, "刷卡失败"));

		
	}

	@Override
	public void onEPBDetected() {
		
	}

	@Override
	public void onWaitingForPinEntry() {
		
	}

	@Override
	public void onPinEntryDetected(CSwiperController.PINKey pinKey) {
		
	}

	@Override
	public void onNoDeviceDetected() {
		handler.sendMessage(handler.obtainMessage(1, "OnDeviceUnPresent"));
		
	}

	@Override
	public void onTimeout() {
		handler.sendMessage(handler.obtainMessage(1, "操作超时"));
		
	}

	@Override
	public void onDecodeError(CSwiperController.DecodeResult decodeResult) {
	 
		// A swipe failure leaves the controller running, and every other result stops it before
		// the message goes out. Results not listed below stop the controller but send nothing.
		if (decodeResult != CSwiperController.DecodeResult.DECODE_SWIPE_FAIL) {
			AppConfig.cswiperController.stopCSwiper();
		}
		if (decodeResult == CSwiperController.DecodeResult.DECODE_SWIPE_FAIL) {
			handler.sendMessage(handler.obtainMessage(9, "刷卡失败"));

		}else if (decodeResult == CSwiperController.DecodeResult.DECODE_CRC_ERROR) {
			handler.sendMessage(handler.obtainMessage(9, "校验和错误"));

		}else if (decodeResult == CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR) {
			handler.sendMessage(handler.obtainMessage(9, "未知错误"));

		}else if (decodeResult == CSwiperController.DecodeResult.DECODE_COMM_ERROR) {
			handler.sendMessage(handler.obtainMessage(9, "通讯错误"));

		} 
	}

	@Override
	public void onError(int i, String s) {
		String message = "";
		// Known codes get a fixed name and others fall through to ERROR_CODE plus the number.
		// Codes -6, -7 and -3 are then overwritten, e.g. -7 first becomes "ERROR_CODE: -7" and is
		// then replaced by the swipe-failure text.
		if (i == -2) {
			message = "ERROR_FAIL_TO_START";
		}
		else if (i == -4) {
			message = "ERROR_FAIL_TO_GET_FIRMWARE_VERSION";
		}
		else if (i == -5) {
			message = "ERROR_FAIL_TO_GET_BATTERY_VOLTAGE";
		}
		else if (i == -8) {
			message = "ERROR_FAIL_TO_START_PIN_ENTRY";
		}
		else if (i == -11) {
			message = "ERROR_FAIL_TO_ENCRYPT_DATA";
		}
		else if (i == -1) {
			message = "ERROR";
		}
		else {
			message = "ERROR_CODE: " + i;
		} 
		
		if (i == -6) {
			message = "该机器不支持此设备";
		} 
		if(i==-7){
			message="刷卡失败";
		}
		if(i==-3){
			message="获取终端号失败";
		}
			// Every error code, known or not, goes out as one message with what 9.
			handler.sendMessage(handler.obtainMessage(9, message));
	
	}

	@Override
	public void onInterrupted() {
		handler.sendMessage(handler.obtainMessage(10, "操作中断"));
	}
	
	
	@Override
	public void onGetKsnCompleted(String outKsn) {
		System.out.println("ksn******"+outKsn);
		// toUpperCase needs a non-null KSN. The field is volatile, so other threads see the latest
		// value.
		AppConfig.ksn = outKsn.toUpperCase();
	}
}
