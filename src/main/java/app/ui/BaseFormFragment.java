/*
 * Base for form pages holding page index, enabled flag, identifier, titles and a validation check.
 */
package app.ui;

public abstract class BaseFormFragment extends BaseFragment {

    public int pageIndex;
    public boolean enabled;
    public Long identifier;
    public String title;
    public String subtitle;

    public abstract boolean validate();

}
