/*
 * Checks the contact screen's message history. Passenger messages are posted to the messages
 * endpoint and listed under a "You" header, and agent pushes appear under their own header. The
 * whole history survives a relaunch in arrival order. openContact and write drive the screen
 * through Phone, and history flattens the list layout into one "Kind: text" line per TextView, so
 * a whole history is compared as one string.
 */
package com.garneren.ariane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.fragment.message.SendMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contact: the passenger writes to the agents, and the history shows every message. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private static View openContact(MainActivity activity) {
        // Opened from Home's contact entry; the assertion fails if the click shows any other
        // fragment.
        Phone.click(Phone.screen(activity).getView(), R.id.contactLayout);
        assertTrue(Phone.screen(activity) instanceof SendMessageFragment);
        return Phone.screen(activity).getView();
    }

    private static void write(View screen, String text) {
        ((EditText) screen.findViewById(R.id.messageField)).setText(text);
        // Phone.click idles the main looper afterwards, so the list and the field are updated
        // before the caller looks.
        Phone.click(screen, R.id.sendMessageButton);
    }

    /** An agent message and an answered question have come; the passenger then writes twice. */
    private static MainActivity fourMessages() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        Phone.push("actionCode", "AGENT_MESSAGE", "idMessage", "7", "message", "Boarding starts at 10:00");
        Phone.push("actionCode", "QUESTION_MESSAGE", "idMessage", "8", "message", "Do you need a wheelchair?",
                "positiveAnswer", "Yes please", "negativeAnswer", "No thanks");
        // Answers with the negative button, so the history later shows the negative answer's text.
        Phone.click(Phone.dialogShowing("Do you need a wheelchair?").getWindow().getDecorView(), R.id.negativeAnswerButton);
        View screen = openContact(activity);
        // Counted after the question is answered, so only the two passenger posts are waited on.
        int before = Phone.backend().received().size();
        write(screen, "Where is my bag?");
        write(screen, "Thank you");
        // before + 1 is the index of the second post, so this waits until both have reached the
        // backend. For example, with 3 earlier requests it waits for a fifth.
        Phone.nextRequest(before + 1);
        return activity;
    }

    private static String history(MainActivity activity) {
        return Phone.texts(activity.findViewById(R.id.messageLinearLayout));
    }

    @Test
    public void messagesArePostedAndShownUnderYou() throws Exception {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        View screen = openContact(activity);
        int before = Phone.backend().received().size();
        write(screen, "Where is my bag?");

        assertEquals("/api/rest/resources/messages", Phone.nextRequest(before).path);
        // The body holds only the message field, compared as exact JSON text.
        assertEquals("{\"message\":\"Where is my bag?\"}", Phone.backend().received().get(before).body);
        assertEquals("TextView: You\nTextView: Where is my bag?\n", history(activity));
        // The field is emptied once the message is sent.
        assertEquals("", ((EditText) screen.findViewById(R.id.messageField)).getText().toString());

        // A whitespace-only message must not be posted: after a 200 ms wait and an idle, the count
        // is still before + 1.
        write(screen, "   ");
        Thread.sleep(200);
        Phone.idle();
        assertEquals(before + 1, Phone.backend().received().size());
    }

    @Test
    public void aMessageArrivingOnTheContactScreenJoinsTheHistoryOnce() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        Phone.push("actionCode", "AGENT_MESSAGE", "idMessage", "7", "message", "Boarding starts at 10:00");
        openContact(activity);
        // Arrives while the contact screen is already open; the expected history lists each
        // message exactly once.
        Phone.push("actionCode", "AGENT_MESSAGE", "idMessage", "8", "message", "Gate changed to K52");

        assertEquals("TextView: Message from the agents\nTextView: Boarding starts at 10:00\n"
                + "TextView: Message from the agents\nTextView: Gate changed to K52\n", history(activity));
    }

    @Test
    public void historyKeepsAllMessagesInOrderAfterARelaunch() {
        fourMessages();
        // A new activity, launched without enrolling again, so the history it shows must come from
        // what was stored.
        MainActivity relaunched = Phone.launch();
        openContact(relaunched);

        assertEquals("TextView: Message from the agents\nTextView: Boarding starts at 10:00\n"
                + "TextView: Message from the agents\nTextView: Do you need a wheelchair?\nTextView: Answer: No thanks\n"
                + "TextView: You\nTextView: Where is my bag?\nTextView: You\nTextView: Thank you\n", history(relaunched));
    }
}
