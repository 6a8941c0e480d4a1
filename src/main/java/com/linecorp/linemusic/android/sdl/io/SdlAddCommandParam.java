/*
 * Builds an AddCommand request that adds one menu entry. The position, command ID and menu name go
 * into MenuParams, and the parent ID is 0 unless setParentId is called. A dynamic icon is attached
 * only when an image name has been set. The setters return this so calls can be chained before the
 * param is sent.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.AddCommand;
import com.velrario.proxy.rpc.Image;
import com.velrario.proxy.rpc.MenuParams;
import com.velrario.proxy.rpc.enums.ImageType;

public class SdlAddCommandParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlAddCommandParam";

    private int position;
    private int commandId;
    private int parentId;
    @NonNull
    private String menuName;
    @Nullable
    private String imageName;

    public SdlAddCommandParam(int position, int commandId, String menuName) {
        this.position = position;
        this.commandId = commandId;
        this.menuName = menuName;
        // With no setParentId call, 0 is sent as the parent ID.
        this.parentId = 0;
    }

    public SdlAddCommandParam setParentId(int parentId) {
        this.parentId = parentId;
        return this;
    }

    public SdlAddCommandParam setImageName(String imageName) {
        this.imageName = imageName;
        return this;
    }

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        MenuParams mp = new MenuParams();
        mp.setParentID(parentId);
        mp.setPosition(position);
        mp.setMenuName(menuName);

        AddCommand ac = new AddCommand();
        ac.setCmdID(commandId);
        ac.setMenuParams(mp);
        // A null or empty image name sends no icon. Otherwise the name is sent as the value of a
        // DYNAMIC image, for example "menu_icon".
        if (!TextUtils.isEmpty(imageName)) {
            Image image = new Image();
            image.setImageType(ImageType.DYNAMIC);
            image.setValue(imageName);
            ac.setCmdIcon(image);
        }
        return ac;
    }
}
