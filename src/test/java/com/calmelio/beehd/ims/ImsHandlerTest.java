/*
 * Checks how ImsHandler reads an XML event list into its static settings (media ports, SIP timers
 * and register retry intervals) and that broken or foreign XML changes nothing. Because the
 * settings are static, set_default runs before each test so that every test starts from the
 * defaults, 7010 for the audio port.
 */
package com.calmelio.beehd.ims;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImsHandlerTest {

    @Before
    public void defaults() {
        ImsHandler.set_default();
    }

    @Test
    public void parseXmlChangesPortsTimersAndRegisterRetries() {
        ImsHandler.parseXML("<sktimsevent>"
                + "<event type=\"CHG_RTP_PORT\"><audio>8000</audio><video>8002</video></event>"
                + "<event type=\"CHG_SIP_TIMER\"><T1>500</T1><timerB>32000</timerB><timerK>5000</timerK></event>"
                + "<event type=\"CHG_REG_RETRY\"><i>10</i><i>20</i></event>"
                + "</sktimsevent>");

        assertEquals(8000, ImsHandler.audio_port);
        assertEquals(8002, ImsHandler.video_port);
        assertEquals(500, ImsHandler.T1);
        assertEquals(32000, ImsHandler.timerB);
        assertEquals(5000, ImsHandler.timerK);
        // T2 is not in the XML; 16000 is simply what ImsHandler holds after these changes.
        assertEquals(16000, ImsHandler.T2);
        // one pass through the intervals, then only the first one
        assertEquals(10, ImsHandler.getNextRegRetryInterval());
        assertEquals(20, ImsHandler.getNextRegRetryInterval());
        assertEquals(10, ImsHandler.getNextRegRetryInterval());
        assertEquals(10, ImsHandler.getNextRegRetryInterval());
        // resetRegRetryInterval starts the pass over from the first interval.
        ImsHandler.resetRegRetryInterval();
        assertEquals(10, ImsHandler.getNextRegRetryInterval());
        assertEquals(20, ImsHandler.getNextRegRetryInterval());
    }

    @Test
    public void textThatIsNoXmlChangesNothing() {
        // The document is cut off before its closing tags, so parsing fails and the port keeps
        // 7010.
        ImsHandler.parseXML("<sktimsevent><event type=\"CHG_RTP_PORT\"><audio>8000</audio>");
        assertEquals(7010, ImsHandler.audio_port);
    }

    @Test
    public void otherRootIsIgnoredAndMediaPortsKeepMinusOne() {
        // Under another root element, even an event that would set a port is not applied.
        ImsHandler.parseXML("<other><event type=\"CHG_RTP_PORT\"><a>1</a><v>2</v></event></other>");
        assertEquals(7010, ImsHandler.audio_port);

        // Passing -1 for either port keeps that port's current value while the other one is set.
        ImsHandler.setMediaPorts(-1, 9000);
        assertEquals(7010, ImsHandler.audio_port);
        assertEquals(9000, ImsHandler.video_port);
        ImsHandler.setMediaPorts(6000, -1);
        assertEquals(6000, ImsHandler.audio_port);
        assertEquals(9000, ImsHandler.video_port);
    }
}
