/*
 * Subclasses StreamingService unchanged; StreamingIntentReceiver sends its STOP and PLAY intents
 * to this class.
 */
package au.com.prinovan.smoothfm.service;

import com.renvolia.framework.player.StreamingService;

public class SRStreamingService extends StreamingService {
}
