/*
 * Holds a ProfileRequestFragment as an OrganizationService.NoopCallback and adds no behavior of
 * its own.
 */
package app.ui;

import app.service.OrganizationService;

public class ModelCallbackImpl implements OrganizationService.NoopCallback {
    public final ProfileRequestFragment fragment;

    public ModelCallbackImpl(ProfileRequestFragment model) {
        this.fragment = model;
    }
}
