INSERT INTO classifications (id, name, color) VALUES (?, ?, ?)
