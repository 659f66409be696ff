/*
 * Storage contract for a list of favourite contact names, added and removed by name.
 */
package app.calllog;

import java.util.List;

public interface FavoriteContactStore {

    void addContact(String name);

    List<String> listContacts();

    void removeContact(String name);

    void close();
}
