/*
 * Subclasses OnDemandService without adding anything, giving the app its own service class.
 */
package au.com.prinovan.smoothfm.service;

import com.renvolia.framework.player.OnDemandService;

public class SROnDemandService extends OnDemandService {
}
