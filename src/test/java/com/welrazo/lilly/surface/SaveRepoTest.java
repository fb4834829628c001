/*
 * Tests SaveRepo's date lookup and its list. Dates are stored as JSON strings, and the lookup adds
 * the quotes itself. Matches come back in insertion order, and null extras are filled with "[]"
 * and "". The list shows each date without quotes and each sys_time as text.
 */
package com.welrazo.lilly.surface;

import static com.welrazo.lilly.surface.TestSupport.GSON;
import static com.welrazo.lilly.surface.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveRepoTest {

    @Test
    public void theDateLookupMatchesTheStoredJsonDateAndFillsInMissingExtras() {
        SaveRepo repo = new SaveRepo(app());
        // This night is stored with null negative extras and note, to check the filled-in values.
        int plain = repo.insert(night("Monday, December 14, 2026", null, null));
        repo.insert(night("Tuesday, December 15, 2026", "[1]", "\"tea\""));
        int tagged = repo.insert(night("Monday, December 14, 2026", "[3]", "\"wine\""));

        List<Save> found = repo.getSaveByDate("Monday, December 14, 2026");
        assertEquals(2, found.size());
        // The two matches come back in insertion order, the untagged night first.
        assertEquals(plain, found.get(0).save_ID);
        assertEquals("[]", found.get(0).neg_extras);
        assertEquals("", found.get(0).neg_text);
        assertEquals("[]", found.get(0).pos_extras);
        assertEquals("", found.get(0).pos_text);
        assertEquals(tagged, found.get(1).save_ID);
        assertEquals("[3]", found.get(1).neg_extras);
        // The lookup adds the JSON quotes itself; the list shows the date without them.
        assertTrue(repo.getSaveByDate("\"Monday, December 14, 2026\"").isEmpty());
        assertEquals("Monday, December 14, 2026", repo.getSaveList().get(0).get("date"));
        // The list gives sys_time as a string, so it is parsed back to 1234.
        assertEquals(1234L, Long.parseLong(repo.getSaveList().get(0).get("time")));
    }

    private static Save night(String date, String negExtras, String negText) {
        Save save = new Save();
        // The date is stored JSON-encoded, so it is saved wrapped in quotes.
        save.date = GSON.toJson(date);
        save.neg_extras = negExtras;
        save.neg_text = negText;
        save.sys_time = 1234L;
        return save;
    }
}
