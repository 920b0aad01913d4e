/*
 * Runs on the UI thread after an image resize and sends the cached JPEG as a media message on the
 * current dialog's channel. Upload progress goes through ImageUploadProgressListener into the
 * channel's state LiveData, and MessageCallbackListener receives the send result. Every path that
 * does not hand the file to the send call ends in UploadErrorToast.
 */
package app.chat.messages;

import androidx.lifecycle.MutableLiveData;

import app.cache.CacheItemState;
import app.chat.viewmodel.ChatViewModel;
import app.service.ChatService;
import app.service.MessageCallbackListener;
import app.service.ImageUploadProgressListener;

import com.twilio.chat.Channel;
import com.twilio.chat.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;
import app.util.AppUtils;

// MARK: Image Upload

public class ImageUploadTask implements Runnable {
    public final ImageSaveCallback callback;
    public final boolean success;

    public ImageUploadTask(final ImageSaveCallback callback, final boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        // This becomes true only once the send has been issued. It decides both whether the
        // channel state is cleared and whether the error toast is shown.
        boolean clearPosted = false;

        if (success) {
            final ImageSaveCallback cb = callback;
            final ChatViewModel viewModel = cb.handler.fragment.viewModel;
            final String path = cb.path;
            final String dialogId = viewModel.dialogId.getValue();

            if (!AppUtils.isNullOrEmpty(dialogId)) {
                final ChatService chatService = viewModel.repository;
                final Channel channel = chatService.findChannel(dialogId);
                // The cast relies on the service returning a MutableLiveData. Its current value
                // seeds the progress listener along with the file size.
                final MutableLiveData<CacheItemState> emitter =
                    (MutableLiveData<CacheItemState>) chatService.observeChannelState(dialogId);
                final CacheItemState current = emitter.getValue();

                // A channel already in the progress state is skipped, so a second image does not
                // start while an upload is running. That case shows the error toast without
                // clearing the channel state.
                if ((channel != null) && (channel.getMessages() != null) && (current != null) &&
                        (current.state != CacheItemState.State._progress_)) {
                    try {
                        final File file = new File(path);
                        final long size = file.length();

                        // File.length returns 0 for an empty file and for a file that does not
                        // exist, so in either case nothing is sent.
                        if (size > 0) {
                            final FileInputStream fin = new FileInputStream(path);
                            final JSONObject attachment = new JSONObject();
                            attachment.put("notif", "true");
                            channel.getMessages().sendMessage(
                                Message.options().
                                withAttributes(attachment).
                                withMedia(fin, "image/jpeg").
                                withMediaFileName(file.getName()).
                                withMediaProgressListener(new ImageUploadProgressListener(
                                    chatService, current, size, emitter, dialogId)),
                                new MessageCallbackListener(chatService, dialogId)
                            );
                            clearPosted = true;
                        }
                        // This is reached with clearPosted false only for a zero-length file,
                        // which resets the channel state before the toast.
                        if (!clearPosted) {
                            chatService.clearChannelState(dialogId);
                        }
                    }
                    catch (FileNotFoundException | JSONException x) {
                        chatService.clearChannelState(dialogId);
                    }
                }
            }
        }
        if (!clearPosted) {
            callback.handler.fragment.postToActivity(new UploadErrorToast(this));
        }
    }
}
