INSERT INTO controlListLoaded (list, loaded) VALUES (?, ?)
