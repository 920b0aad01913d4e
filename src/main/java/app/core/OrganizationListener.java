package app.core;

import com.talvolia.datamodel.BWOrganization;

/**
 * Implemented by classes that react when an organization is selected.
 */
public interface OrganizationListener {

  /**
   * Called when a {@link BWOrganization} is selected.
   * @param organization the selected {@link BWOrganization}.
   */
  void onOrganizationSelected(BWOrganization organization);

}
