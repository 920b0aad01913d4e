/*
 * On a successful user lookup, posts a UserSubscribeTask to the chat service's main handler so the
 * subscribing runs on that handler's thread; failures are ignored.
 */
package app.service;

import app.network.core.ApiCallback;
import app.network.core.ApiError;
import com.talvolia.messaging.twilio.TwilioUserBEO;

public class TwilioUserCallback implements ApiCallback<TwilioUserBEO> {
        public final ChatService owner;

        public TwilioUserCallback(ChatService owner) {
            this.owner = owner;
        }

        @Override
        public void onSuccess(TwilioUserBEO data) {
            this.owner.mainHandler.post(new UserSubscribeTask(this, data));
        }

        @Override
        public void onFailure(ApiError error) {
        }
    }
