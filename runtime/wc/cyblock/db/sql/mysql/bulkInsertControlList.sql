LOAD DATA LOCAL INFILE '{0}' INTO TABLE controllist FIELDS TERMINATED BY '{1}' LINES TERMINATED BY '\n' (hashcode, categoryindex)
