package location.internal;

import com.google.android.gms.common.Feature;

/**
 * Features of the location API, one for each call of GoogleLocationManagerService, in the order
 * it declares them.
 */
public final class LocationFeatures
{
  /**
   * Keep the order in step with GoogleLocationManagerService; every entry is version 1.
   */
  public static final Feature[] ALL = {
    new Feature("flush_locations", 1L),
    new Feature("get_last_location", 1L),
    new Feature("remove_location_updates", 1L),
    new Feature("request_location_settings", 1L),
    new Feature("request_location_updates", 1L)
  };
}
