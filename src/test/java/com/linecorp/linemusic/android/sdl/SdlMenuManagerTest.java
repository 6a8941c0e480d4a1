/*
 * Sets an SdlProxyALM as the proxy, asks SdlMenuManager to prepare the root menu and checks the
 * requests it sends. There must be exactly one per MenuCommand value, and each must be an
 * AddCommand whose id maps back through fromId to a command. The request must carry that command's
 * menu name from its string resource and its icon file name.
 */
package com.linecorp.linemusic.android.sdl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.linecorp.linemusic.android.sdl.io.SdlProxyAccess;
import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.SdlProxyALM;
import com.velrario.proxy.rpc.AddCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The head unit's root menu: one entry per menu command, named and iconed, with the command's
 * ordinal as the id the head unit reports back.
 */
@RunWith(RobolectricTestRunner.class)
public class SdlMenuManagerTest {

    @Test
    public void everyMenuCommandIsAddedToTheHeadUnitMenu() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SdlProxyALM proxy = new SdlProxyALM(application, new SimpleProxyListener() { }, null, "app", null, null, null,
                Boolean.TRUE, null, null, null, null, "id", null, false, false);
        SdlProxyAccess.getInstance().setProxy(proxy);

        new SdlMenuManager(application).prepareMenu();

        SdlMenuManager.MenuCommand[] commands = SdlMenuManager.MenuCommand.values();
        // The requests may be sent from another thread, so the test sleeps up to 500 rounds of 10
        // ms until one per command has been sent. It never idles the main looper.
        for (int i = 0; i < 500 && proxy.getSentRequests().size() < commands.length; i++) {
            Thread.sleep(10);
        }
        List<RPCRequest> sent = proxy.getSentRequests();
        assertEquals(commands.length, sent.size());
        for (RPCRequest request : sent) {
            // Each request is cast, so anything other than an AddCommand fails with a
            // ClassCastException.
            AddCommand add = (AddCommand) request;
            // fromId turns the reported id back into its command, which gives the expected name
            // and icon.
            SdlMenuManager.MenuCommand command = SdlMenuManager.MenuCommand.fromId(add.getCmdID());
            assertEquals(application.getString(command.stringResId), add.getMenuParams().getMenuName());
            assertEquals(command.sdlFilename, add.getCmdIcon().getValue());
        }
    }
}
