INSERT INTO groups (name, uniquename, parent, hashcode) VALUES (?, ?, ?, ?)
