/*
 * Shared key names for contact email and phone fields, plus an image-format code.
 */
package c.a.qrsaver;

public class ContactKeys
{

    public static final String EMAIL_KEYS[] = {
        "email", "secondary_email", "tertiary_email"
    };
    public static final String PHONE_KEYS[] = {
        "phone", "secondary_phone", "tertiary_phone"
    };

    public static final class FormatType
    {

        /**
         * Not final and not assigned here, so it keeps the default 0; QrImageSaver compares
         * against it.
         */
        public static int PNG_FORMAT;


    }
}
