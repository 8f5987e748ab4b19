INSERT INTO domains (domain, hashcode) VALUES (?, ?)
