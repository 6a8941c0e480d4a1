/*
 * Builds a Show request carrying up to four main text fields, soft buttons and a graphic. One
 * constructor takes text fields and the other takes soft buttons, and the setters chain to add the
 * rest.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.support.annotation.NonNull;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.Image;
import com.velrario.proxy.rpc.Show;
import com.velrario.proxy.rpc.SoftButton;
import com.velrario.proxy.rpc.enums.ImageType;

import java.util.List;

public class SdlShowParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlShowParam";

    /**
     * Stays null when the soft-button constructor is used, in which case no text fields are sent.
     */
    private String[] mainFields;
    private String graphic;
    private Image graphicImage;
    private List<SoftButton> softButtons;

    public SdlShowParam(String... fields) {
        mainFields = fields;
    }

    public SdlShowParam(List<SoftButton> softButtons) {
        setSoftButtons(softButtons);
    }

    public SdlShowParam setGraphic(@NonNull String graphic) {
        this.graphic = graphic;
        return this;
    }

    public SdlShowParam setGraphicImage(@NonNull Image image) {
        this.graphicImage = image;
        return this;
    }

    public SdlShowParam setSoftButtons(List<SoftButton> softButtons) {
        this.softButtons = softButtons;
        return this;
    }

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        Show show = new Show();
        // The varargs constructor needs at least one field, because mainFields[0] is read
        // unguarded. Missing fields 2 to 4 are sent as "", so ("Song", "Artist") sends "" for
        // fields 3 and 4, and fields past the fourth are ignored.
        if (mainFields != null) {
            show.setMainField1(mainFields[0]);
            if (1 < mainFields.length) show.setMainField2(mainFields[1]);
            else show.setMainField2("");
            if (2 < mainFields.length) show.setMainField3(mainFields[2]);
            else show.setMainField3("");
            if (3 < mainFields.length) show.setMainField4(mainFields[3]);
            else show.setMainField4("");
        }
        // A null or empty button list leaves soft buttons unset.
        if (softButtons != null && 0 < softButtons.size()) {
            show.setSoftButtons(softButtons);
        }

        // A full Image set with setGraphicImage takes priority over a graphic name. A name alone
        // is sent as a DYNAMIC image.
        if (graphicImage != null) {
            show.setGraphic(graphicImage);
        } else if (graphic != null) {
            Image image = new Image();
            image.setImageType(ImageType.DYNAMIC);
            image.setValue(graphic);
            show.setGraphic(image);
        }
        return show;
    }
}
