/*
 * Gives every callback of the proxy listener interface an empty body, so a concrete subclass
 * overrides only the events it cares about and inherits a no-op for the rest. The proxy calls
 * these methods as responses, notifications and connection events arrive. Nothing here keeps
 * state, returns data or forwards a call, so an event that a subclass does not override is
 * silently dropped. The class is abstract although none of its methods is, so it is only ever used
 * through a subclass.
 */
package com.linecorp.linemusic.android.sdl;

import com.velrario.proxy.callbacks.OnServiceEnded;
import com.velrario.proxy.callbacks.OnServiceNACKed;
import com.velrario.proxy.interfaces.IProxyListenerALM;
import com.velrario.proxy.rpc.AddCommandResponse;
import com.velrario.proxy.rpc.AddSubMenuResponse;
import com.velrario.proxy.rpc.AlertManeuverResponse;
import com.velrario.proxy.rpc.AlertResponse;
import com.velrario.proxy.rpc.ButtonPressResponse;
import com.velrario.proxy.rpc.ChangeRegistrationResponse;
import com.velrario.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.velrario.proxy.rpc.DeleteCommandResponse;
import com.velrario.proxy.rpc.DeleteFileResponse;
import com.velrario.proxy.rpc.DeleteInteractionChoiceSetResponse;
import com.velrario.proxy.rpc.DeleteSubMenuResponse;
import com.velrario.proxy.rpc.DiagnosticMessageResponse;
import com.velrario.proxy.rpc.DialNumberResponse;
import com.velrario.proxy.rpc.EndAudioPassThruResponse;
import com.velrario.proxy.rpc.GenericResponse;
import com.velrario.proxy.rpc.GetDTCsResponse;
import com.velrario.proxy.rpc.GetInteriorVehicleDataResponse;
import com.velrario.proxy.rpc.GetSystemCapabilityResponse;
import com.velrario.proxy.rpc.GetVehicleDataResponse;
import com.velrario.proxy.rpc.GetWayPointsResponse;
import com.velrario.proxy.rpc.ListFilesResponse;
import com.velrario.proxy.rpc.OnAudioPassThru;
import com.velrario.proxy.rpc.OnButtonEvent;
import com.velrario.proxy.rpc.OnButtonPress;
import com.velrario.proxy.rpc.OnCommand;
import com.velrario.proxy.rpc.OnDriverDistraction;
import com.velrario.proxy.rpc.OnHMIStatus;
import com.velrario.proxy.rpc.OnHashChange;
import com.velrario.proxy.rpc.OnInteriorVehicleData;
import com.velrario.proxy.rpc.OnKeyboardInput;
import com.velrario.proxy.rpc.OnLanguageChange;
import com.velrario.proxy.rpc.OnLockScreenStatus;
import com.velrario.proxy.rpc.OnPermissionsChange;
import com.velrario.proxy.rpc.OnStreamRPC;
import com.velrario.proxy.rpc.OnSystemRequest;
import com.velrario.proxy.rpc.OnTBTClientState;
import com.velrario.proxy.rpc.OnTouchEvent;
import com.velrario.proxy.rpc.OnVehicleData;
import com.velrario.proxy.rpc.OnWayPointChange;
import com.velrario.proxy.rpc.PerformAudioPassThruResponse;
import com.velrario.proxy.rpc.PerformInteractionResponse;
import com.velrario.proxy.rpc.PutFileResponse;
import com.velrario.proxy.rpc.ReadDIDResponse;
import com.velrario.proxy.rpc.ResetGlobalPropertiesResponse;
import com.velrario.proxy.rpc.ScrollableMessageResponse;
import com.velrario.proxy.rpc.SendHapticDataResponse;
import com.velrario.proxy.rpc.SendLocationResponse;
import com.velrario.proxy.rpc.SetAppIconResponse;
import com.velrario.proxy.rpc.SetDisplayLayoutResponse;
import com.velrario.proxy.rpc.SetGlobalPropertiesResponse;
import com.velrario.proxy.rpc.SetInteriorVehicleDataResponse;
import com.velrario.proxy.rpc.SetMediaClockTimerResponse;
import com.velrario.proxy.rpc.ShowConstantTbtResponse;
import com.velrario.proxy.rpc.ShowResponse;
import com.velrario.proxy.rpc.SliderResponse;
import com.velrario.proxy.rpc.SpeakResponse;
import com.velrario.proxy.rpc.StreamRPCResponse;
import com.velrario.proxy.rpc.SubscribeButtonResponse;
import com.velrario.proxy.rpc.SubscribeVehicleDataResponse;
import com.velrario.proxy.rpc.SubscribeWayPointsResponse;
import com.velrario.proxy.rpc.SystemRequestResponse;
import com.velrario.proxy.rpc.UnsubscribeButtonResponse;
import com.velrario.proxy.rpc.UnsubscribeVehicleDataResponse;
import com.velrario.proxy.rpc.UnsubscribeWayPointsResponse;
import com.velrario.proxy.rpc.UpdateTurnListResponse;
import com.velrario.proxy.rpc.enums.SdlDisconnectedReason;

/**
 * Every interface method already has a body here, so a subclass compiles with any subset of
 * overrides; a method later added to the interface must either get a stub here or be implemented
 * by every subclass.
 */
public abstract class SimpleProxyListener implements IProxyListenerALM {

    /**
     * Built from this class's simple name, so it stays the same even when the running instance is
     * a subclass.
     */
    private static final String TAG = SimpleProxyListener.class.getSimpleName();

    /**
     * HMI status changes are ignored by default; a subclass that reacts to HMI level changes must
     * override this.
     */
    @Override
    public void onOnHMIStatus(OnHMIStatus notification) {
    }

    /**
     * Errors reported by the proxy are swallowed: the exception is neither logged nor rethrown
     * unless a subclass overrides this.
     */
    @Override
    public void onError(String info, Exception e) {
    }

    /**
     * Generic responses are dropped; with the default body there is no trace that one arrived.
     */
    @Override
    public void onGenericResponse(GenericResponse response) {
    }

    @Override
    public void onOnCommand(OnCommand notification) {
    }

    /**
     * Request responses such as this one reach the listener only as a result object; with the
     * default body nothing on this listener learns whether the request succeeded.
     */
    @Override
    public void onAddCommandResponse(AddCommandResponse response) {
    }

    @Override
    public void onAddSubMenuResponse(AddSubMenuResponse response) {
    }

    @Override
    public void onCreateInteractionChoiceSetResponse(
            CreateInteractionChoiceSetResponse response) {
    }

    @Override
    public void onAlertResponse(AlertResponse response) {
    }

    @Override
    public void onDeleteCommandResponse(DeleteCommandResponse response) {
    }

    @Override
    public void onDeleteInteractionChoiceSetResponse(
            DeleteInteractionChoiceSetResponse response) {
    }

    @Override
    public void onDeleteSubMenuResponse(DeleteSubMenuResponse response) {
    }

    /**
     * SubmenuManager gets its perform-interaction results through a response listener passed to
     * DataProvider.query; with the default body this listener does nothing with them.
     */
    @Override
    public void onPerformInteractionResponse(
            PerformInteractionResponse response) {
    }

    @Override
    public void onResetGlobalPropertiesResponse(
            ResetGlobalPropertiesResponse response) {
    }

    @Override
    public void onSetGlobalPropertiesResponse(
            SetGlobalPropertiesResponse response) {
    }

    @Override
    public void onSetMediaClockTimerResponse(
            SetMediaClockTimerResponse response) {
    }

    @Override
    public void onShowResponse(ShowResponse response) {
    }

    @Override
    public void onSpeakResponse(SpeakResponse response) {
    }

    /**
     * Button events and button presses (next method) are both dropped by default, so a subclass
     * handling hardware or soft buttons must override the one it needs.
     */
    @Override
    public void onOnButtonEvent(OnButtonEvent notification) {
    }

    @Override
    public void onOnButtonPress(OnButtonPress notification) {
    }

    @Override
    public void onSubscribeButtonResponse(SubscribeButtonResponse response) {
    }

    @Override
    public void onUnsubscribeButtonResponse(UnsubscribeButtonResponse response) {
    }

    @Override
    public void onOnPermissionsChange(OnPermissionsChange notification) {
    }

    @Override
    public void onSubscribeVehicleDataResponse(
            SubscribeVehicleDataResponse response) {
    }

    @Override
    public void onUnsubscribeVehicleDataResponse(
            UnsubscribeVehicleDataResponse response) {
    }

    @Override
    public void onGetVehicleDataResponse(GetVehicleDataResponse response) {
    }

    @Override
    public void onOnVehicleData(OnVehicleData notification) {
    }

    /**
     * Audio pass-thru arrives as this response, the data notification below and the end response;
     * all three are ignored by default, so recording needs every relevant one overridden.
     */
    @Override
    public void onPerformAudioPassThruResponse(
            PerformAudioPassThruResponse response) {
    }

    @Override
    public void onEndAudioPassThruResponse(
            EndAudioPassThruResponse response) {
    }

    @Override
    public void onOnAudioPassThru(OnAudioPassThru notification) {
    }

    @Override
    public void onDeleteFileResponse(DeleteFileResponse response) {
    }

    @Override
    public void onListFilesResponse(ListFilesResponse response) {
    }

    @Override
    public void onPutFileResponse(PutFileResponse response) {
    }

    /**
     * The default does nothing when the proxy closes; reason says why the connection ended, and a
     * subclass that must release resources or reconnect has to override this.
     */
    @Override
    public void onProxyClosed(String info, Exception e, SdlDisconnectedReason reason) {
    }

    @Override
    public void onOnLanguageChange(OnLanguageChange notification) {
    }

    @Override
    public void onSubscribeWayPointsResponse(
            SubscribeWayPointsResponse response) {
    }

    @Override
    public void onUnsubscribeWayPointsResponse(
            UnsubscribeWayPointsResponse response) {
    }

    @Override
    public void onGetWayPointsResponse(GetWayPointsResponse response) {
    }

    @Override
    public void onOnWayPointChange(OnWayPointChange notification) {
    }

    @Override
    public void onOnKeyboardInput(OnKeyboardInput notification) {
    }

    @Override
    public void onOnTouchEvent(OnTouchEvent notification) {
    }

    @Override
    public void onDiagnosticMessageResponse(
            DiagnosticMessageResponse response) {
    }

    @Override
    public void onReadDIDResponse(ReadDIDResponse response) {
    }

    @Override
    public void onGetDTCsResponse(GetDTCsResponse response) {
    }

    @Override
    public void onOnTBTClientState(OnTBTClientState notification) {
    }

    @Override
    public void onSystemRequestResponse(SystemRequestResponse response) {
    }

    @Override
    public void onOnSystemRequest(OnSystemRequest notification) {
    }

    @Override
    public void onSendHapticDataResponse(SendHapticDataResponse response) {
    }

    /**
     * A service that ends, or is refused in the next method, is ignored by default, so a subclass
     * that starts a service gets no failure signal unless it overrides these.
     */
    @Override
    public void onServiceEnded(OnServiceEnded serviceEnded) {
    }

    @Override
    public void onServiceNACKed(OnServiceNACKed serviceNACKed) {
    }

    /**
     * suggestedUpperBound is discarded here; a subclass that sizes its data sends by it must
     * override this method to read it.
     */
    @Override
    public void onServiceDataACK(int suggestedUpperBound) {
    }

    /**
     * Nothing here acts on lock screen status; any lock screen handling has to come from a
     * subclass override.
     */
    @Override
    public void onOnLockScreenNotification(OnLockScreenStatus notification) {
    }

    @Override
    public void onSliderResponse(SliderResponse response) {
    }

    /**
     * Driver distraction notifications are dropped by default, so a subclass that limits its UI
     * while driving must override this.
     */
    @Override
    public void onOnDriverDistraction(OnDriverDistraction notification) {
    }

    @Override
    public void onOnStreamRPC(OnStreamRPC notification) {
    }

    @Override
    public void onChangeRegistrationResponse(ChangeRegistrationResponse response) {
    }

    @Override
    public void onOnHashChange(OnHashChange notification) {
    }

    @Override
    public void onSetAppIconResponse(SetAppIconResponse response) {
    }

    @Override
    public void onScrollableMessageResponse(ScrollableMessageResponse response) {
    }

    @Override
    public void onSetDisplayLayoutResponse(SetDisplayLayoutResponse response) {
    }

    @Override
    public void onStreamRPCResponse(StreamRPCResponse response) {
    }

    @Override
    public void onDialNumberResponse(DialNumberResponse response) {
    }

    @Override
    public void onSendLocationResponse(SendLocationResponse response) {
    }

    @Override
    public void onShowConstantTbtResponse(ShowConstantTbtResponse response) {
    }

    @Override
    public void onAlertManeuverResponse(AlertManeuverResponse response) {
    }

    @Override
    public void onUpdateTurnListResponse(UpdateTurnListResponse response) {
    }

    @Override
    public void onGetInteriorVehicleDataResponse(
            GetInteriorVehicleDataResponse response) {
    }

    @Override
    public void onGetSystemCapabilityResponse(
            GetSystemCapabilityResponse response) {
    }

    @Override
    public void onSetInteriorVehicleDataResponse(
            SetInteriorVehicleDataResponse response) {
    }

    /**
     * The parameter is named response but its type is the OnInteriorVehicleData notification; the
     * default ignores it like the other notifications.
     */
    @Override
    public void onOnInteriorVehicleData(OnInteriorVehicleData response) {
    }

    /**
     * Like every other callback in this class, the button-press response is a no-op unless a
     * subclass overrides it.
     */
    @Override
    public void onButtonPressResponse(ButtonPressResponse response) {
    }
}
