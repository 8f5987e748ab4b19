INSERT INTO logs (pathandname, configuration, hashcode) VALUES (?, ?, ?)
