/*
 * Checks that a channel-create response survives CommandCodec and that bad input falls back to
 * defaults. encode turns a CreateResponse into bytes, decode parses the UTF-8 text back into a
 * Command, and the CreateResponse(Command) constructor reads the type, result and port from it.
 */
package app.command;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import channel.hatch.CreateResponse;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandCodecTest {

    @Test
    public void channelHatchResponseSurvivesTheWire() {
        // The values are result 0 and port 48090. Both must come back unchanged after the round
        // trip.
        CreateResponse sent = new CreateResponse(0, 48090);
        Command received = CommandCodec.decode(new String(CommandCodec.encode(sent), StandardCharsets.UTF_8));

        CreateResponse response = new CreateResponse(received);
        assertEquals(CreateResponse.CREATE_RSP, response.getType());
        assertEquals(0, response.getResult());
        assertEquals(48090, response.getPort());
    }

    @Test
    public void emptyOrMalformedInputGivesNoCommandOrDefaults() {
        // Empty text gives a null Command rather than an empty one.
        assertNull(CommandCodec.decode(""));

        // The lines are separated by CRLF. RESULT and PORT are not numbers, so the response falls
        // back to result 1 and port 0 instead of throwing.
        Command broken = CommandCodec.decode("CREATE_RSP\r\nRESULT:x\r\nPORT:y\r\n");
        CreateResponse response = new CreateResponse(broken);
        assertEquals(1, response.getResult());
        assertEquals(0, response.getPort());
    }
}
