INSERT INTO categories (classification, name, enabled, id) VALUES (?, ?, ?, ?)
