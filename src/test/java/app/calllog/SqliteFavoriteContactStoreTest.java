/*
 * Robolectric test of SqliteFavoriteContactStore. It checks that favorites are scoped by username,
 * listed in name order whatever the insertion order, and removed one at a time.
 */
package app.calllog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqliteFavoriteContactStoreTest {

    @Test
    public void keepsEachUsersFavoritesSortedByName() {
        FavoriteContactStore alice = new SqliteFavoriteContactStore(RuntimeEnvironment.getApplication(), "alice");
        FavoriteContactStore bob = new SqliteFavoriteContactStore(RuntimeEnvironment.getApplication(), "bob");
        // Inserted as carol, dave, bob, so the sorted output differs from insertion order.
        alice.addContact("carol");
        alice.addContact("dave");
        alice.addContact("bob");
        bob.addContact("carol");

        assertEquals(List.of("bob", "carol", "dave"), alice.listContacts());

        alice.removeContact("carol");
        assertEquals(List.of("bob", "dave"), alice.listContacts());
        // Removing carol for alice leaves bob's own carol entry untouched.
        assertEquals(List.of("carol"), bob.listContacts());
    }
}
