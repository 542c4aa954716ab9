-- Schema of the domprodtest database (and of master, which has the same tables).
-- Load it with: mariadb -uroot domprodtest < 002_domprodtest/src/main/resources/domprodtest.sql

-- Laboratories, technicians, products and assemblies
CREATE TABLE Laboratory (lab_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL, abbreviation CHAR(1) NOT NULL, `offset` INT NOT NULL, `range` INT NOT NULL);
CREATE TABLE LabMachine (lab_id INT NOT NULL, machine VARCHAR(128) NOT NULL);
CREATE TABLE Technician (tech_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL, lab_id INT NOT NULL);
CREATE TABLE ProductType (prodtype_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL, keyname VARCHAR(32) NOT NULL);
INSERT INTO ProductType (prodtype_id, name, keyname) VALUES (1, 'DOM', 'Dom'), (2, 'Main board', 'Main');
CREATE TABLE Product (prod_id INT NOT NULL PRIMARY KEY, prodtype_id INT NOT NULL, lab_id INT NOT NULL, hardware_serial VARCHAR(32), tag_serial VARCHAR(32));
CREATE TABLE ProductName (prod_id INT NOT NULL, name VARCHAR(64) NOT NULL, explanation VARCHAR(255), theme VARCHAR(64));
CREATE TABLE Assembly (assem_id INT NOT NULL PRIMARY KEY, prod_id INT NOT NULL, tech_id INT NOT NULL, datetime DATETIME NOT NULL, comments TEXT);
CREATE TABLE AssemblyProduct (assem_id INT NOT NULL, prod_id INT NOT NULL, PRIMARY KEY (assem_id, prod_id));
CREATE TABLE BenchMachineJig (bmj_id INT NOT NULL PRIMARY KEY, prodtype_id INT NOT NULL, lab_id INT NOT NULL, name VARCHAR(64) NOT NULL);

-- FAT tables (FAT2DPT); lc_mode: no_neighbor, both_neighbors, no_bottom_neighbor or no_top_neighbor
CREATE TABLE FAT_Connection (fat_connection_id INT NOT NULL PRIMARY KEY, lab_id INT NOT NULL, domhub VARCHAR(32) NOT NULL, dor INT NOT NULL, wire INT NOT NULL, wire_position CHAR(1) NOT NULL);
CREATE TABLE FAT_DOM_Configuration (fat_config_id INT NOT NULL PRIMARY KEY, prod_id INT NOT NULL, fat_connection_id INT NOT NULL, lc_mode VARCHAR(32) NOT NULL, max_hv INT NOT NULL, date DATETIME NOT NULL);

-- Synchronised tables: FreeformSQL, lookups, Info, STF, DOMCal

