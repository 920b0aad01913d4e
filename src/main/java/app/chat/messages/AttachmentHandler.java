/*
 * Receives the attachment menu's results for the messages screen and turns them into chat sends. A
 * picked image is resized on a background executor into a JPEG in the app cache directory, and
 * ImageSaveCallback then carries the outcome back to the UI thread, where the upload starts. A
 * picked location is wrapped in JSON attributes and sent directly to the dialog's channel.
 * Failures of that send go through a ResultRelay to LocationSendCallback. The handler holds only
 * the fragment, whose view model supplies the dialog id and the chat service.
 */
package app.chat.messages;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import app.attachment.AttachmentMenu;
import app.chat.viewmodel.ChatViewModel;
import app.chat.viewmodel.ResultRelay;
import app.core.BackgroundExecutor;
import app.core.ImageResizeTask;
import app.service.ChatService;
import app.service.MessageSendResultListener;

import com.twilio.chat.Channel;
import com.twilio.chat.Message;

import java.io.File;

import org.aaafoundation.fleet.R;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.AppUtils;

public class AttachmentHandler extends AttachmentMenu.AttachmentListener {
    public final MessagesFragment fragment;

    public AttachmentHandler(final MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageSelected(final Uri uriContent) {
        // Switch execution context to a background thread
        final Context context = fragment.getContext();
        // A detached fragment has no context and so no cache directory, so the pick is dropped
        // with no resize and no error toast.
        if (context == null) return;

        // The name uses whole seconds: 12345678 ms gives IMG_12345.jpg. Two picks within the same
        // second therefore write to the same cache file.
        final String filename = new StringBuilder().
            append("IMG_").
            append(System.currentTimeMillis() / 1000L).
            append(".jpg").
            toString();

        final String path = new StringBuilder().
            append(context.getCacheDir().getPath()).
            append(File.separator).
            append(filename).
            toString();

        // The callback keeps the path so that the upload step can open the file ImageResizeTask
        // wrote.
        final ImageSaveCallback callback = new ImageSaveCallback(this, path);
        BackgroundExecutor.execute(new ImageResizeTask(context, uriContent, path, callback));
    }

    @Override
    public void onCancel() {
        // Switch to a primary thread
        fragment.postToActivity(new RefreshRunnable(this));
    }

    @Override
    public void onLocation(final Location location, final String name) {
        // Switch to a primary thread
        fragment.postToActivity(new ReloadRunnable(this));

        final MessagesFragment fragment2 = fragment;
        final ChatViewModel viewModel = fragment2.viewModel;
        final LocationSendCallback callback = new LocationSendCallback(this);
        final String dialogId = viewModel.dialogId.getValue();

        // With no dialog id the method just returns: no message is sent and no error reaches the
        // callback.
        if (!AppUtils.isNullOrEmpty(dialogId)) {
            final ChatService chatService = viewModel.repository;
            final ResultRelay relay = new ResultRelay(viewModel, callback);
            final Channel channel = chatService.findChannel(dialogId);

            // A missing channel, a channel with no messages list, or a null location all report
            // through the relay to the error toast instead of sending.
            if ((channel != null) && (channel.getMessages() != null) && (location != null)) {
                // A null or empty place name falls back to the localized default body. The
                // coordinates travel only in the attributes, as lat and lng under data.
                String body = AppUtils.isNullOrEmpty(name) ? chatService.context.getString(R.string.sent_you_position) : name;
                JSONObject json = new JSONObject();
                try {
                    JSONObject data = new JSONObject();
                    data.put("lat", location.getLatitude());
                    data.put("lng", location.getLongitude());

                    json.put("type", "location");
                    json.put("data", data);
                } catch (JSONException x) {
                    relay.onError();
                    return;
                }

                channel.getMessages().sendMessage(Message.options().
                    withBody(body).
                    withAttributes(json),
                    new MessageSendResultListener(chatService, relay));
            }
            else {
                relay.onError();
            }
        }
    }
}
