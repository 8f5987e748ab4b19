INSERT INTO controllistloaded (list, loaded) VALUES (?, ?)
