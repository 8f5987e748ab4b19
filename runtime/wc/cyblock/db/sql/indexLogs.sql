CREATE INDEX IF NOT EXISTS logs_hashcode ON logs (hashcode)
