package de.peltezo.lib.model.database;

import de.peltezo.lib.model.LocalRequest;

import java.util.List;

/**
 * Zugriff auf die lokal gespeicherten Anfragen.
 */
public interface LocalRequestDao {

	List<LocalRequest> getAllLocalRequest();

	long createLocalRequest(LocalRequest request);

	void deleteLocalRequest(long id);
}
