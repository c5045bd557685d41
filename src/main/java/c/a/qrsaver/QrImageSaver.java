/*
 * Writes a Bitmap to a file and reports success as a boolean. saveImage builds the path, creates
 * the folder if needed, and compresses the bitmap into a FileOutputStream. The two private helpers
 * turn the same format code into a compression format and a matching extension, so a PNG_FORMAT
 * code gives PNG data in a ".png" file and any other code gives JPEG data in a ".jpg" file.
 */
package c.a.qrsaver;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QrImageSaver
{

    public QrImageSaver()
    {
    }

    private static Bitmap.CompressFormat compressFormatFor(int imageFormat)
    {
        Bitmap.CompressFormat format;
        if (imageFormat == ContactKeys.FormatType.PNG_FORMAT)
            format = android.graphics.Bitmap.CompressFormat.PNG;
        else
            format = android.graphics.Bitmap.CompressFormat.JPEG;
        return format;
    }

    private static String fileExtensionFor(int imageFormat)
    {
        String ext;
        if (imageFormat == ContactKeys.FormatType.PNG_FORMAT)
            ext = ".png";
        else
            ext = ".jpg";
        return ext;
    }

    public static boolean saveImage(String imagePath, String fileName, Bitmap bitmap, int imgFormat)
    {
        boolean retVal = false;
        // Plain concatenation, so imagePath needs a trailing separator: "/data/qr/" + "code" +
        // ".png" gives "/data/qr/code.png".
        String inputFileName = imagePath + fileName + fileExtensionFor(imgFormat);
        File dir = new File(imagePath);
        // mkdir creates only the last folder level, so the parent of imagePath must already exist.
        if (!dir.exists())
            dir.mkdir();
        else
            Log.v("QRGSaver", "Folder Exists");
        try
        {
            FileOutputStream fileOutputStream = new FileOutputStream(inputFileName);
            Bitmap.CompressFormat compressFormat = compressFormatFor(imgFormat);

            // Quality 100 is the highest JPEG quality; the PNG encoder is lossless and ignores
            // this value.
            bitmap.compress(compressFormat, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            retVal = true;
        }
        catch(IOException io)
        {
          Log.d("QRGSaver", io.toString());
        }
        // True only when writing, flushing and closing all finish; an IOException is logged and
        // gives false.
        return retVal;


    }
}
