COPY controllist (hashcode, categoryindex) FROM '{0}' WITH DELIMITER '{1}'
