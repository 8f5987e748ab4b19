INSERT INTO users (username, hashcode) VALUES (?, ?)
