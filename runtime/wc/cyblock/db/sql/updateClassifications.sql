UPDATE classifications SET name = ?, color = ? WHERE id = ?
