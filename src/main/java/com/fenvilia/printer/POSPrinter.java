/*
 * Turns printer operations into raw command byte arrays for a receipt printer with a customer
 * display, cash drawer, presenter and USB peripheral ports; nothing here sends the bytes. A
 * builder method gets a shared emulator object from getInstance, usually clears its buffer,
 * appends commands and returns the bytes from PopAll. It returns null when a feature gate fails or
 * no bytes were produced. The gates come from the inherited properties: the physical device name,
 * getPresenter and isUSBPeripheralPrinter. The constructor fixes two receipt capabilities, and
 * addCashDrawer fills in description strings on a separate drawer properties object.
 */
package com.fenvilia.printer;

import android.graphics.Bitmap;

import com.bixolon.commonlib.emul.DisplayEmul;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.emul.barcode.PosBarcode;
import com.bixolon.commonlib.emul.image.BCDImage;
import com.bixolon.commonlib.log.LogService;
import com.fenvilia.services.cashdrawer.CashDrawerProperties;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public class POSPrinter extends Printer {
	/**
	 * Log tag passed to every LogService call in this class.
	 */
	private static final String TAG = POSPrinter.class.getSimpleName();
	/**
	 * Stays null until addCashDrawer is called; nothing else in this class reads it.
	 */
	protected CashDrawerProperties cashDrawerProperties;
	
	/**
	 * The parent constructor runs first, so the same properties object it received is then changed
	 * here to report no mark feed and page mode support.
	 */
	public POSPrinter(String deviceName, POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super(deviceName, properties, codePage, bluetoothDeviceName);
		properties.setCapRecMarkFeed(0);
		properties.setCapRecPageMode(true);
	}
	
	/**
	 * Keeps a reference to the caller's object and overwrites four of its description strings. The
	 * strings are formatted from the inherited deviceName and codePage fields. A null argument
	 * throws NullPointerException on the first setter call.
	 */
	public void addCashDrawer(CashDrawerProperties cashDrawerProperties) {
		this.cashDrawerProperties = cashDrawerProperties;
		this.cashDrawerProperties.setDeviceControlDescription(String.format("%s UnifiedPOS compatible Control, (C) 2014 EXAMPLECORP", "CashDrawer"));
		this.cashDrawerProperties.setDeviceServiceDescription(String.format("%s Printer UnifiedPOS Compatible Service Driver, (c) 2014 EXAMPLECORP", deviceName));
		this.cashDrawerProperties.setPhysicalDeviceDescription(String.format("EXAMPLECORP %s Printer, %s Version", deviceName, codePage));
		this.cashDrawerProperties.setPhysicalDeviceName(String.format("EXAMPLECORP %s Printer, %s", deviceName, codePage));
	}
	
	@Override
	public byte[] getBarCodeData(String data, int symbology, int height, int width, int alignment, int textPosition) throws IllegalArgumentException {
		LogService.LogD(2, TAG, "++ getBarCodeData(POS)");
		LogService.LogD(2, TAG, "   -> symbology : " + symbology);
		LogService.LogD(2, TAG, "   -> height : " + height);
		LogService.LogD(2, TAG, "   -> width : " + width);
		LogService.LogD(2, TAG, "   -> alignment : " + alignment);
		LogService.LogD(2, TAG, "   -> textPosition : " + textPosition);
		LogService.LogD(2, TAG, "   -> data : " + data);

		// Both stay 0 unless the textPosition switch below changes hriPosition; hriFont is never
		// changed, so every 1D barcode uses font 0.
		int hriPosition = 0;
		int hriFont = 0;

		PosBarcode posBarcode = PosBarcode.getInstance();
		posBarcode.BufferClear();
		posBarcode.BufferClear();

		// Any alignment outside -3..-1 adds no alignment command at all, so the printer's current
		// alignment applies. For example, -3 emits alignment byte 2.
		switch (alignment) {
			case -3:
				posBarcode.AddBarAlignment((byte) 2);
				break;
			case -2:
				posBarcode.AddBarAlignment((byte) 1);
				break;
			case -1:
				posBarcode.AddBarAlignment((byte) 0);
				break;
		}
		
		// Only -13, -12 and -11 change the text position, mapping to 2, 1 and 0. Any other value
		// keeps the default 0, the same as -11.
		switch (textPosition) {
			case -13:
				hriPosition = 2;
				break;
			case -12:
				hriPosition = 1;
				break;
			case -11:
				hriPosition = 0;
				break;
		}

		boolean ret = false;

		// Maps the UnifiedPOS symbology code to the printer's barcode type
		switch (symbology) {
			// 1D codes 101 through 109 map one-to-one onto types 65 through 73, but 110 maps to
			// 75, so type 74 is never produced. For example, 105 becomes 69.
			case 101:
				ret = posBarcode.Add1DBarcode(65, data, width, height, hriPosition, hriFont);
				break;
			case 102:
				ret = posBarcode.Add1DBarcode(66, data, width, height, hriPosition, hriFont);
				break;
			case 103:
				ret = posBarcode.Add1DBarcode(67, data, width, height, hriPosition, hriFont);
				break;
			case 104:
				ret = posBarcode.Add1DBarcode(68, data, width, height, hriPosition, hriFont);
				break;
			case 105:
				ret = posBarcode.Add1DBarcode(69, data, width, height, hriPosition, hriFont);
				break;
			case 106:
				ret = posBarcode.Add1DBarcode(70, data, width, height, hriPosition, hriFont);
				break;
			case 107:
				ret = posBarcode.Add1DBarcode(71, data, width, height, hriPosition, hriFont);
				break;
			case 108:
				ret = posBarcode.Add1DBarcode(72, data, width, height, hriPosition, hriFont);
				break;
			case 109:
				ret = posBarcode.Add1DBarcode(73, data, width, height, hriPosition, hriFont);
				break;
			case 110:
				ret = posBarcode.Add1DBarcode(75, data, width, height, hriPosition, hriFont);
				break;
			case 201:
				// For the 2D symbologies, width and height are passed through, with fixed values
				// filling the library's other parameters.
				ret = posBarcode.AddPDF417(data, 0, 0, width, height, 0x30);
				break;
			case 202:
				ret = posBarcode.AddQRCode(data, 50, width, 0x30);
				break;
			case 204:
				ret = posBarcode.AddDataMatrixPOS(data, width);
				break;
			// Not supported
			default:
				LogService.LogE(2, TAG, "Not supported barcode : " + symbology);
				return null;
		}

		// ret is true only when the add call for the chosen symbology succeeded; the default
		// branch has already returned.
		if (ret) {
			byte[] barcode = posBarcode.PopAll();
			if (barcode != null && barcode.length > 0) {
				return insertPageModePositionData(barcode);
			}
		}

		LogService.LogE(2, TAG, "Fail create barcode data!");
		return null;
	}
	
	@Override
	public byte[] getCutPaperData(int percentage) {
		LogService.LogD(2, TAG, "++ getCutPaperData(POS) : " + percentage);
		
		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();

		// Only exactly 100 selects cut mode 1. Every other percentage, including 0 or 99, falls to
		// mode 0.
		switch(percentage) {
			case 100:
				escPosEmul.AddBSV_Cutting((byte) 1);
				break;
			default:
				escPosEmul.AddBSV_Cutting((byte) 0);
				break;
		}

		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}
	
	@Override
	public byte[] getDisplayStringData(String data) {
		LogService.LogD(2, TAG, "++ getDisplayStringData");

		// Every display method is gated on the physical device name containing one fixed model
		// string; other printers get null. Each wraps its display commands between select-device
		// bytes 32 and 48, so the printer switches to the display and then back.
		if (properties.getPhysicalDeviceName().contains("SRP-Q30")) {
			// getBytes uses the platform default charset, and the byte count of that encoding, not
			// the character count, is what PushBack receives.
			byte[] buffer = data.getBytes();
			int length = buffer.length;

			DisplayEmul displayEmul = DisplayEmul.getInstance();
			displayEmul.BufferClear();

			// Before the text is written, the display is initialized and cleared, so each call
			// replaces the whole screen contents.
			displayEmul.AddESCEqual_SelectDevice((byte) 32);
			displayEmul.AddESCAt_Initialize();
			displayEmul.AddFF_ClearScreen();

			displayEmul.PushBack(buffer, length);

			displayEmul.AddESCEqual_SelectDevice((byte) 48);

			if (displayEmul.BufferSize() > 0) {
				return displayEmul.PopAll();
			}
		}

		return null;
	}

	@Override
	public byte[] getDisplayStringAtLineData(int line, String data) {
		LogService.LogD(2, TAG, "++ getDisplayStringAtLineData");

		if (properties.getPhysicalDeviceName().contains("SRP-Q30")) {
			DisplayEmul displayEmul = DisplayEmul.getInstance();
			displayEmul.BufferClear();

			displayEmul.AddESCEqual_SelectDevice((byte) 32);
			displayEmul.AddESCAt_Initialize();
			displayEmul.AddFF_ClearScreen();

			// The length passed here is the String's character count, unlike getDisplayStringData,
			// which passes an encoded byte count.
			displayEmul.AddESCQ_WriteCharacters(line, data, data.length());

			displayEmul.AddESCEqual_SelectDevice((byte) 48);

			if (displayEmul.BufferSize() > 0) {
				return displayEmul.PopAll();
			}
		}

		return null;
	}

	@Override
	public byte[] getDisplayClearScreenData() {
		LogService.LogD(2, TAG, "++ getDisplayClearScreenData");

		if (properties.getPhysicalDeviceName().contains("SRP-Q30")) {
			DisplayEmul displayEmul = DisplayEmul.getInstance();
			displayEmul.BufferClear();

			displayEmul.AddESCEqual_SelectDevice((byte) 32);
			displayEmul.AddESCAt_Initialize();
			displayEmul.AddFF_ClearScreen();

			displayEmul.AddESCEqual_SelectDevice((byte) 48);

			if (displayEmul.BufferSize() > 0) {
				return displayEmul.PopAll();
			}
		}

		return null;
	}

	@Override
	public byte[] getDisplayStoreImageData(Bitmap data, int width, int height, int imageNumber) {
		LogService.LogD(2, TAG, "++ getDisplayStoreImageData(BITMAP)");

		if (properties.getPhysicalDeviceName().contains("SRP-Q30")) {
			int dither = 0;
			int thresholdValue = 127;
			int brightness = 50;

			BCDImage bcdImage = BCDImage.getInstance();
			bcdImage.BufferClear();
			if (bcdImage.Load(data)) {
				bcdImage.MakeESCI(imageNumber, width, height, dither, thresholdValue, brightness);
				if (bcdImage.BufferSize() > 0) {
					DisplayEmul displayEmul = DisplayEmul.getInstance();
					displayEmul.BufferClear();

					displayEmul.AddESCEqual_SelectDevice((byte) 32);
					displayEmul.PushBack(bcdImage.Buffer(), bcdImage.BufferSize());
					displayEmul.AddESCEqual_SelectDevice((byte) 48);

					return displayEmul.PopAll();
				}
			}
		}

		return null;
	}

	@Override
	public byte[] getDisplayStoreImageData(String fileName, int width, int height, int imageNumber) {
		LogService.LogD(2, TAG, "++ getDisplayStoreImageData(PATH)");

		if (properties.getPhysicalDeviceName().contains("SRP-Q30")) {
			int dither = 0;
			int thresholdValue = 127;
			int brightness = 30;

			BCDImage bcdImage = BCDImage.getInstance();
			bcdImage.BufferClear();
			if (bcdImage.Load(fileName)) {
				bcdImage.MakeESCI(imageNumber, width, height, dither, thresholdValue, brightness);
				if (bcdImage.BufferSize() > 0) {
					DisplayEmul displayEmul = DisplayEmul.getInstance();
					displayEmul.BufferClear();

					displayEmul.AddESCEqual_SelectDevice((byte) 32);
					displayEmul.PushBack(bcdImage.Buffer(), bcdImage.BufferSize());
					displayEmul.AddESCEqual_SelectDevice((byte) 48);

					return displayEmul.PopAll();
				}
			}
		}

		return null;
	}

	@Override
	public byte[] getDisplayImageData(int imageNumber, int xPos, int yPos) {
		LogService.LogD(2, TAG, "++ getDisplayImageData");

		if (properties.getPhysicalDeviceName().contains("SRP-Q30")) {
			DisplayEmul displayEmul = DisplayEmul.getInstance();
			displayEmul.BufferClear();

			displayEmul.AddESCEqual_SelectDevice((byte) 32);
			displayEmul.AddESCI_ImageDisplay(imageNumber, xPos, yPos);
			displayEmul.AddESCEqual_SelectDevice((byte) 48);

			if (displayEmul.BufferSize() > 0) {
				return displayEmul.PopAll();
			}
		}

		return null;
	}

	@Override
	public byte[] getDisplayImageClearData(boolean isAll, int imageNumber) {
		LogService.LogD(2, TAG, "++ getDisplayImageClearData");

		if (properties.getPhysicalDeviceName().contains("SRP-Q30")) {
			DisplayEmul displayEmul = DisplayEmul.getInstance();
			displayEmul.BufferClear();

			displayEmul.AddESCEqual_SelectDevice((byte) 32);
			// When isAll is true, imageNumber is ignored and every stored image is cleared.
			if (isAll)
				displayEmul.AddESCI_ImageClearAll();
			else
				displayEmul.AddESCI_ImageClear(imageNumber);
			displayEmul.AddESCEqual_SelectDevice((byte) 48);

			if (displayEmul.BufferSize() > 0) {
				return displayEmul.PopAll();
			}
		}

		return null;
	}

	// CashDrawer
	@Override
	public byte[] getOpenDrawerData() {
		LogService.LogD(2, TAG, "++ getOpenDrawerData");

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();

		// A return value above zero is treated as commands having been appended; 0 or less yields
		// null.
		if (0 < escPosEmul.AddESCp_GeneratePulse(0, 0xFF, 0xFF)) {
			return escPosEmul.PopAll();
		}

		return null;
	}
	
	@Override
	public byte[] getEjectPaperData(int mode) {
		LogService.LogD(2, TAG, "++ getEjectPaperData");

		// Presenter commands are built only when the properties report a presenter, otherwise the
		// result is null.
		if (properties.getPresenter()) {
			EscPosEmul escPosEmul = EscPosEmul.getInstance();
			escPosEmul.BufferClear();
			
			// The int mode is narrowed to a byte, so only its low 8 bits reach the command; for
			// example, 200 becomes -56.
			if (0 < escPosEmul.AddGSe_EjectPaper((byte) mode)) {
				return escPosEmul.PopAll();
			}
		}

		return null;
	}

	@Override
	public byte[] getPresenterStatusData() {
		LogService.LogD(2, TAG, "++ getPresenterStatusData");

		if (properties.getPresenter()) {
			EscPosEmul escPosEmul = EscPosEmul.getInstance();
			escPosEmul.BufferClear();

			// Builds the presenter status query only; any reply from the printer is not read here.
			if (0 < escPosEmul.AddGSe_PresenterStatus()) {
				return escPosEmul.PopAll();
			}
		}

		return null;
	}

	@Override
	public byte[] getAlarmData() {
		LogService.LogD(2, TAG, "++ getAlarmData");

		// The bell is built only when the physical device name contains one of two fixed model
		// substrings.
		String deviceName = properties.getPhysicalDeviceName();
		if(deviceName.contains("SRP-S30") || deviceName.contains("G30")) {
			EscPosEmul escPosEmul = EscPosEmul.getInstance();
			// Unlike most builders here, the buffer is not cleared before the bell is appended.
			escPosEmul.AddBell();

			if (escPosEmul.BufferSize() > 0) {
				return escPosEmul.PopAll();
			}
		}

		return null;
	}

	@Override
	public byte[] searchUsbPeripheralDevices(boolean enable) {
		LogService.LogD(2, TAG, "++ searchUsbPeripheralDevices");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildeP_PlugandPlay(enable);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}

	@Override
	public byte[] sendUsbPeripheralData(int deviceID, byte[] data, int dataLen) {
		LogService.LogD(2, TAG, "++ sendUsbPeripheralData");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		// dataLen is passed alongside the array, so the library decides how many bytes of data go
		// into the command.
		escPosEmul.AddBSTilded_SendData(deviceID, data, dataLen);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}

	@Override
	public byte[] readUsbPeripheralData(int deviceID, boolean enable) {
		LogService.LogD(2, TAG, "++ readUsbPeripheralData");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildeR_ReadData(deviceID, enable);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}

	@Override
	public byte[] getSerialSettingData(int deviceID) {
		LogService.LogD(2, TAG, "++ getSerialSettingData");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildes_getSerialSetting(deviceID);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}

	@Override
	public byte[] setSerialSettingData(int deviceID, int baudRate, int dataBits, int stopBits, int parityBits, int flowControl) {
		LogService.LogD(2, TAG, "++ getSerialConfigurationValues");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildeS_setSerialSetting(deviceID, baudRate, dataBits, stopBits, parityBits, flowControl);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}

	@Override
	public byte[] getVidPid(int deviceID) {
		LogService.LogD(2, TAG, "++ getVidPid");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildeI_getVidPid(deviceID);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}

	@Override
	public byte[] getSerialNumber(int deviceID) {
		LogService.LogD(2, TAG, "++ getSerialNumber");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildeN_getSerialNumber(deviceID);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}

	@Override
	public byte[] getCustomUsbLists(int deviceID) {
		LogService.LogD(2, TAG, "++ getCustomUsbLists");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildeCG_getCustomUsbLists(deviceID);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}

	@Override
	public byte[] addCustomUsbDevice(int deviceType, byte vidL, byte vidH, byte pidL, byte pidH) {
		LogService.LogD(2, TAG, "++ addCustomUsbDevice");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildeCA_addCustomUsbDevice(deviceType, vidL, vidH, pidL, pidH);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}

	@Override
	public byte[] delCustomUsbDevice(int deviceType, byte vidL, byte vidH, byte pidL, byte pidH) {
		LogService.LogD(2, TAG, "++ dellCustomUsbDevice");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildeCD_delCustomUsbDevice(deviceType, vidL, vidH, pidL, pidH);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}

	@Override
	public byte[] resetCustomUsbDevice(int deviceType) {
		LogService.LogD(2, TAG, "++ resetCustomUsbDevice");

		if(!properties.isUSBPeripheralPrinter()) return null;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildeCI_resetCustomUsbDevice(deviceType);
		if (escPosEmul.BufferSize() > 0) {
			return escPosEmul.PopAll();
		}

		return null;
	}
}
