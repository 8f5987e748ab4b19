CREATE INDEX logs_hashcode ON logs (hashcode)
