/*
 * Checked exception that carries only a detail message.
 */
package com.linecorp.linemusic.android.framework.ringtone.soundfile;

public class WavFileException extends Exception
{

    public WavFileException(String detailMessage)
    {
        super(detailMessage);
    }

}
