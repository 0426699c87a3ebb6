/*
 * Decodes notification frames from the battery into the shared fields of Commons. Each frame is
 * passed through EncryptUtils.encryCode and read as text. The first six characters pick a register
 * tag. The hex characters after it hold a little-endian 16-bit value (characters 6-7 are the low
 * byte, 8-9 the high byte), sometimes multiplied by a scale byte at 10-11. dealData handles nine
 * tags for device type 1; dealDataTwo handles three tags and drops frames that contain "ERR".
 */
package com.galvedex.btbattery.Services;

import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Utils.EncryptUtils;

public class BlueDataUtils {
	public void dealData(byte[] bytes) {

		// The decoded text needs at least 6 characters for the tag and 12 for tags that read a
		// scale byte.
		String allData = new String(EncryptUtils.encryCode(bytes));
		int index = 0;
		// Unknown tags map to -1, which matches no case below, so Commons is left unchanged.
		switch (allData.substring(0, 6)) {

		case "+RD,06":
			index = 2;
			break;
		case "+RD,08":
			index = 3;
			break;
		case "+RD,0A":
			index = 4;
			break;
		case "+RD,0C":
			index = 5;
			break;
		case "+RD,18":
			index = 6;
			break;
		case "+RD,2C":
			index = 7;
			break;
		case "+RD,04":
			index = 1;
			break;
		case "+RD,02":
			index = 0;
			break;
		case "+RD,3C":
			index = 8;
			break;		
		default:
			index = -1;
			break;
		}
		switch (index) {
		case 8:
			// Capacity is value times scale, in thousandths: "+RD,3C10270A" gives 0x2710 = 10000,
			// times 0x0A = 100000, divided by 1000 gives "100.0 AH".
			long DCAP = (Integer.valueOf(
					allData.substring(8, 10) + allData.substring(6, 8), 16) * Integer.valueOf(allData.substring(10, 12), 16));
			Commons.DCAP = String.valueOf(DCAP / 1000.0F)+" AH";
			break;
		case 7:
			Commons.cycle = Integer.valueOf(
					allData.substring(8, 10) + allData.substring(6, 8), 16) + "";

			break;
		case 6:
			// The value is a count of minutes: "C800" is 0x00C8 = 200, which gives 3 hours and 20
			// minutes.
			long h = Integer.valueOf(allData.substring(8, 10) + allData.substring(6, 8), 16);

			Commons.timeHour = (int) (h/ 60);
			Commons.timeMin = (int) (h - (Commons.timeHour * 60));
			break;
		case 5:
			// Tenths of a kelvin, shifted to Celsius: 0x0BA5 = 2981, and (2981 - 2731) / 10 =
			// 25.0.
			Commons.temp = (float) ((Integer
					.valueOf(
							allData.substring(8, 10)
									+ allData.substring(6, 8),
							16) - 2731) / 10.0);
			
			break;
		case 4:
			long cu = Integer
			.valueOf(
					allData.substring(8, 10)
							+ allData.substring(6, 8),
					16);
						// A signed 16-bit value: above 0x7FFF it is shifted down by 0x10000, so 0xFFF6
						// (65526) becomes -10.
						cu = cu > 0x7FFF ? cu - 0x10000 : cu;			
			
			
			// The signed value times the scale byte, divided by 1000: -10 times 0x0A is -100,
			// giving -0.1 A.
			Commons.current = (float) ((cu* 
					Integer.valueOf(allData.substring(10, 12), 16) / 1000.0));
			
			// Pads the fraction to at least three digits, so -0.1 becomes "-0.100A"; longer
			// fractions are kept as they are.
			String cut = Commons.current + "";
			if (cut.contains(".")) {
				int size = cut.length() - (cut.lastIndexOf(".") + 1);
				for(int i = size ; i < 3 ; i++){
					cut += "0";
				}
			} else {
				cut += ".000";
			}
			
			Commons.cu = cut + "A";
			// The sign of the new current picks charging, discharging or standby.
			updateBatteryState();
			break;
		case 3:
			// Millivolts to volts: 0x3354 = 13140 gives 13.14, shown as "13.140V".
			String vt = (float) (Integer
					.valueOf(
							allData.substring(8, 10)
									+ allData.substring(6, 8),
							16) / 1000.0) + "";
			if (vt.contains(".")) {
				int size = vt.length() - (vt.lastIndexOf(".") + 1);
				for(int i = size ; i < 3 ; i++){
					vt += "0";
				}
			} else {
				vt += ".000";
			}
			
			Commons.vo = vt + "V";
			break;
		case 2:
			// Integer division drops the fraction: 0x1388 = 5000 times 0x0A is 50000, giving 50;
			// fccFloat keeps this value for the "+RD,04" case.
			int fcc = Integer.valueOf(
					allData.substring(8, 10) + allData.substring(6, 8), 16) * Integer.valueOf(allData.substring(10, 12), 16)
					/ 1000;
			Commons.FCC = String.valueOf(fcc)+" AH";
			Commons.fccFloat = fcc;
			break;
		case 1:
			int us = Integer.valueOf(
					allData.substring(8, 10) + allData.substring(6, 8), 16) * Integer.valueOf(allData.substring(10, 12), 16)
					/ 1000;
			

			// Uses the full charge capacity stored by the last "+RD,06" frame, so the result
			// depends on that frame having arrived earlier.
			Commons.usedCap= Math.abs(us-Commons.fccFloat);
			break;
			
		case 0:
			// A single byte in percent: "50" is 0x50 = 80, giving "80%".
			Commons.socFloat = Integer.valueOf(allData.substring(6, 8), 16);
			Commons.soc =  Integer.valueOf(allData.substring(6, 8), 16) + "%";
			
			
		}

	}
	
	/**
	 * Uses the same frame layout as dealData, but here "+RD,18" carries the design capacity,
	 * whereas in dealData it is the time value.
	 */
	public void dealDataTwo(byte[] bytes) {

		String allData = new String(EncryptUtils.encryCode(bytes));
		// The check is case-insensitive, and it runs before any substring is taken, so short error
		// replies are dropped without parsing.
		if(allData.toUpperCase().contains("ERR")){
			return;
		}
		int index = 0;
		switch (allData.substring(0, 6)) {
		case "+RD,10":
			index = 0;
			break;
		case "+RD,17":
			index = 1;
			break;
		case "+RD,18":
			index = 2;
			break;
		default:
			index = -1;
			break;
		}
		
		switch (index) {
		case 1:
			Commons.cycle = Integer.valueOf(
					allData.substring(8, 10) + allData.substring(6, 8), 16) + "";

			break;
		case 0:
			int fcc = Integer.valueOf(
					allData.substring(8, 10) + allData.substring(6, 8), 16) * Integer.valueOf(allData.substring(10, 12), 16)
					/ 1000;
			Commons.FCC = String.valueOf(fcc)+" AH";
			Commons.fccFloat = fcc;
			break;
		case 2:
			long DCAP = (Integer.valueOf(
					allData.substring(8, 10) + allData.substring(6, 8), 16) * Integer.valueOf(allData.substring(10, 12), 16));
			Commons.DCAP = String.valueOf(DCAP / 1000.0F)+" AH";
			
			break;

			
			
		}

	}
	
	/**
	 * Zero current counts as standby; only the sign matters.
	 */
	private void updateBatteryState() {
		if (Commons.current < 0) {
			Commons.batteryState = Commons.BATTERY_STATE_DISCHARGING;
		} else if (Commons.current > 0) {
			Commons.batteryState = Commons.BATTERY_STATE_CHARGING;
		} else {
			Commons.batteryState = Commons.BATTERY_STATE_STANDBY;
		}
	}
}
