/*
 * Turns text into a QR code bitmap. ZXing encodes the content into a bit matrix of the requested
 * size, each module becomes an opaque black or white pixel, and the pixels are copied into an ARGB
 * bitmap. Null or empty content, or an encoding failure, gives null.
 */
package app.qrcode

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.util.Hashtable

class QrCodeUtils {
    companion object {
        fun createQrCode(content: String?, width: Int, height: Int): Bitmap? {
            try {
                // Only null and the empty string are rejected; text made only of whitespace is
                // still encoded.
                if (content != null && content != "" && content.isNotEmpty()) {
                    val hst: Hashtable<com.google.zxing.EncodeHintType, Any> = Hashtable()
                    hst[com.google.zxing.EncodeHintType.CHARACTER_SET] = "utf-8"
                    // A margin of zero asks for no quiet-zone modules around the code.
                    hst[com.google.zxing.EncodeHintType.MARGIN] = 0

                    val encode = QRCodeWriter().encode(
                        content, BarcodeFormat.QR_CODE,
                        width, height, hst
                    )//BarcodeFormat.QR_CODE 二维码

                    // Row-major buffer: pixel (x, y) sits at y * width + x, so x 3, y 2 in a
                    // 100-wide image is index 203.
                    val pixels = IntArray(width * height)

                    for (y in 0 until height) {
                        for (x in 0 until width) {
                            // A set bit is a dark module and becomes opaque black; an unset bit
                            // becomes opaque white.
                            if (encode[x, y]) {
                                pixels[y * width + x] = 0xff000000.toInt()
                            } else {
                                pixels[y * width + x] = 0xffffffff.toInt()
                            }
                        }
                    }

                    val bitmap =
                        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
                    return bitmap
                }
            } catch (e: WriterException) {
                e.printStackTrace()
            }
            return null
        }
    }
}
